/*
 * Robolectric tests that start the app under BackendApp and drive Home, the course map, the
 * history map, the upgrade dialog and About. Each test uses its own phone number. Server state,
 * such as the child profile and finished lessons, is set up over HTTP through AppHost before the
 * app logs in, and the test then checks started intents, screen texts, toasts, dialogs and
 * downloaded files. The private helpers at the end play the host's roles: calling Earth's methods
 * by reflection as the globe engine would, reading what was sent to Unity from the log, pressing
 * Home's animated buttons, granting requested permissions and taking the next started intent.
 */
package bell.ai.cloud.english;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ai.bell.cloud.english.Earth;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.ui.activity.AboutActivity;
import bell.ai.cloud.english.ui.activity.CourseMapActivity;
import bell.ai.cloud.english.ui.activity.DownloadDetailActivity;
import bell.ai.cloud.english.ui.activity.ExploreEarthActivity;
import bell.ai.cloud.english.ui.activity.HistoryCourseMapActivity;
import bell.ai.cloud.english.ui.activity.ParentCenterActivity;
import bell.ai.cloud.english.ui.activity.WebActivity;
import bell.ai.cloud.english.utils.AppConstants;
import bell.ai.cloud.english.utils.DeviceUtil;

import static bell.ai.cloud.english.BackendApp.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home with the globe, the course maps and the app upgrade, from the app's start
 * against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class HomeJobsTest {

    /**
     * Login alone does not open the map: Home first sends the fly message, and the test then
     * answers GoWhichCountry and reports FlyCountryComplete as the engine would. Only after that
     * does the next started activity turn out to be CourseMapActivity.
     */
    @Test
    public void homeFliesTheGlobeToTheCurrentCountryAndOpensItsMap() throws Exception {
        String phone = "13800011001";
        AppHost.setOnline(true);
        AppHost.createChild(phone);
        Activity home = AppHost.logInAsChild(phone);
        assertEquals(HomeActivity.class, home.getClass());
        // unityMessages strips the "UnitySendMessage " prefix, so the expected string is the bare
        // call. waitFor runs the main looper for up to 15 s before failing.
        AppHost.waitFor(() -> unityMessages().contains("Global.ToUnity_FlyToCountry(英国)"));

        assertEquals("英国", earth("GoWhichCountry"));
        earth("FlyCountryComplete", "英国");
        Activity map = AppHost.next(home);

        assertEquals(CourseMapActivity.class, map.getClass());
        // The map's texts come from data that arrives after it opens, so the test polls rather
        // than asserting at once.
        AppHost.waitFor(() -> AppHost.texts(map).contains("United Kingdom"));
    }

    @Test
    public void homeButtonsOpenTheirPagesOnlyOnlineAndBackTwiceExits() throws Exception {
        String phone = "13800011002";
        AppHost.setOnline(true);
        AppHost.createChild(phone);
        Activity home = AppHost.logInAsChild(phone);

        tap(home, R.id.activity_home_img_buy);
        // allowPermissions clears the started intents before it delivers the grant, so nextStarted
        // sees only what the buy button starts once permitted.
        allowPermissions(home);
        Intent buy = nextStarted();
        assertEquals(WebActivity.class.getName(), buy.getComponent().getClassName());
        // The url is the assertion message, so a failure shows the URL the app actually built.
        assertTrue(buy.getStringExtra("url"), buy.getStringExtra("url").contains("h5/mall/?t="));
        tap(home, R.id.activity_home_img_parent);
        assertEquals(ParentCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(home, R.id.activity_home_img_history);
        assertEquals(HistoryCourseMapActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(home, R.id.activity_home_img_explore);
        assertEquals(ExploreEarthActivity.class.getName(), nextStarted().getComponent().getClassName());

        AppHost.setOnline(false);
        // This clears what the online taps started, so the null check below sees only what the
        // offline tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(home, R.id.activity_home_img_parent);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("网络连接错误，请检查网络后重试", ShadowToast.getTextOfLatestToast());

        // The first BACK only toasts and leaves Home open; a second BACK right after finishes it.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    /**
     * Lessons 1001 and 1002 are finished from another device before this device logs in, so the
     * map opens with 1002 done, 1003 current and 1004 locked.
     */
    @Test
    public void courseMapShowsTheLessonsStatesAndLeadsOn() throws Exception {
        String phone = "13800011003";
        AppHost.createChild(phone);
        AppHost.finishLesson(phone, 1001, 3);
        AppHost.finishLesson(phone, 1002, 5);
        AppHost.setOnline(true);
        Activity home = AppHost.logInAsChild(phone);
        AppHost.waitFor(() -> unityMessages().contains("Global.ToUnity_FlyToCountry(英国)"));
        // GoCountryComplete opens the map here, where the first test used FlyCountryComplete.
        earth("GoCountryComplete", "英国");
        Activity map = AppHost.next(home);
        ViewGroup items = map.findViewById(R.id.activity_course_map_Container);
        // Three children for the catalog's four lessons, because the origin lesson is drawn as
        // img_thumb outside the container. AppHost.openLesson counts item indexes the same way.
        AppHost.waitFor(() -> items.getChildCount() == 3);

        // 1002 finished with 5 shells, 1003 unlocked with none, 1004 locked
        assertEquals(Arrays.asList("5", "0", "未解锁"), Arrays.asList(String.join(" ", AppHost.texts(items.getChildAt(0))),
                String.join(" ", AppHost.texts(items.getChildAt(1))), String.join(" ", AppHost.texts(items.getChildAt(2)))));
        assertEquals(View.VISIBLE, map.findViewById(R.id.activity_course_map_img_thumb).getVisibility());
        View logo = map.findViewById(R.id.activity_course_map_img_logo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // the logo stands on the current lesson, 1003 (the third lesson, after the origin thumb)
        assertEquals(AppConstants.CourseItemLocation.getLogoLocation(true, 2).marginLeft, ((ViewGroup.MarginLayoutParams) logo.getLayoutParams()).leftMargin);

        // The subscriber records what a tap on a map item posts. BackendApp replaces EventBus's
        // default instance for each test, so screens left from earlier tests get none of these
        // events.
        List<Object> clicked = new ArrayList<>();
        Object subscriber = new ClickSubscriber(clicked);
        EventBus.getDefault().register(subscriber);
        try {
            // The locked item only toasts and posts nothing; the unlocked item posts one
            // clickCourseItem command carrying its LessonsBean.
            items.getChildAt(2).performClick();
            assertEquals("课程还未解锁", ShadowToast.getTextOfLatestToast());
            items.getChildAt(1).performClick();
            // Idling lets any work the click posted to the main looper run before the count is
            // checked.
            ShadowLooper.idleMainLooper();
            assertEquals(1, clicked.size());
            assertEquals(1003, ((GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean) clicked.get(0)).getLessonId());
        } finally {
            // Unregistering in finally keeps the subscriber from outliving the test even when an
            // assertion fails.
            EventBus.getDefault().unregister(subscriber);
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        map.findViewById(R.id.activity_course_map_download).performClick();
        allowPermissions(map);
        Activity download = AppHost.next(map);
        assertEquals(DownloadDetailActivity.class, download.getClass());
        // The download screen gets the catalog as the serialized extra "catalogsBean".
        assertEquals(101, ((GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean) download.getIntent().getSerializableExtra("catalogsBean")).getCatalogId());
    }

    @Test
    public void historyMapShowsTheFinishedCountriesAndLocatesTheNextLesson() throws Exception {
        String phone = "13800011004";
        AppHost.createChild(phone);
        // Four lessons of the United Kingdom's catalog and one of China's are finished, so the
        // next lesson lies in China and the globe flies there.
        int[][] lessonAndCoin = {{1001, 1}, {1002, 2}, {1003, 3}, {1004, 4}, {2001, 6}};
        for (int[] finished : lessonAndCoin) {
            AppHost.finishLesson(phone, finished[0], finished[1]);
        }
        AppHost.setOnline(true);
        Activity home = AppHost.logInAsChild(phone);
        AppHost.waitFor(() -> unityMessages().contains("Global.ToUnity_FlyToCountry(中国)"));

        tap(home, R.id.activity_home_img_history);
        Activity history = AppHost.next(home);
        RecyclerView rows = history.findViewById(R.id.activity_history_course_map_recyclerView);
        LinearLayoutManager layout = (LinearLayoutManager) rows.getLayoutManager();
        // This advances the looper's clock by 1 s so delayed posts that lay out the tabs and rows
        // run before they are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the continents of the finished countries as tabs, the next lesson's one chosen
        TextView europe = findText(history, "Europe");
        TextView asia = findText(history, "Asia");
        int white = history.getResources().getColor(R.color.white);
        // The chosen tab's text is white; Asia starts chosen because it holds the next lesson's
        // country.
        assertEquals(white, asia.getCurrentTextColor());
        View locate = history.findViewById(R.id.activity_history_course_map_location);
        assertEquals(View.GONE, locate.getVisibility());

        // Choosing Europe scrolls to the first row, makes Europe the chosen tab and shows the
        // locate button.
        europe.performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, layout.findFirstVisibleItemPosition());
        assertEquals(white, europe.getCurrentTextColor());
        assertEquals(View.VISIBLE, locate.getVisibility());
        // Locate scrolls back to the next lesson's row, reselects Asia and hides itself again.
        locate.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Position 1 is China's row, the second of the two.
        assertEquals(1, layout.findLastVisibleItemPosition());
        assertEquals(white, asia.getCurrentTextColor());
        assertEquals(View.GONE, locate.getVisibility());
        // a row per finished country with its finished lessons' shells (China's 2002 not finished)
        assertEquals(Arrays.asList("United Kingdom 2 3 4", "China 6"),
                Arrays.asList(String.join(" ", AppHost.texts(rows.getChildAt(0))), String.join(" ", AppHost.texts(rows.getChildAt(1)))));
    }

    @Test
    public void homeOffersTheNewVersionAndInstallsItsApk() throws Exception {
        String phone = "13800011005";
        AppHost.setOnline(true);
        AppHost.createChild(phone);
        Activity home = AppHost.logInAsChild(phone);
        // getLatestDialog is null until a dialog has been shown, which isShowing allows for.
        AppHost.waitFor(() -> isShowing(ShadowDialog.getLatestDialog(), "v1.0.1"));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(update).contains("以后再说"));

        // Confirming downloads the APK; once the title reads 100% the app asks for the
        // unknown-sources permission in a second dialog.
        update.findViewById(R.id.dialog_update_btn_confirm).performClick();
        AppHost.waitFor(() -> isShowing(ShadowDialog.getLatestDialog(), "安装更新应用需要打开未知来源权限？"));
        assertEquals("下载中100%", ((TextView) update.findViewById(R.id.dialog_update_downloadContainer_tv_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_yes).performClick();
        // The yes button starts the system settings screen for a result; its intent is kept to
        // send the answer back.
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());

        // the user allows installs from this app and comes back
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // receiveResult delivers onActivityResult to Home with that intent's request code.
        // Installs are allowed first, so the app then starts the install intent.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] served;
        // The APK is fetched straight from the server's files route to compare byte for byte with
        // what the app saved at DeviceUtil's path.
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/files/app/cloud-english-1.0.1.apk").openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(new File(DeviceUtil.getApk_file_path()).toPath()));
    }

    @Test
    public void aboutSaysWhenTheAppIsTheLatest() throws Exception {
        String phone = "13800011006";
        AppHost.setOnline(true);
        AppHost.createChild(phone);
        Activity home = AppHost.logInAsChild(phone);
        tap(home, R.id.activity_home_img_parent);
        Activity parent = AppHost.next(home);
        parent.findViewById(R.id.activity_parent_center_aboutUsContainer).performClick();
        Activity about = AppHost.next(parent);
        assertEquals(AboutActivity.class, about.getClass());

        // server is a static field that BackendApp starts only while it is null, so later tests
        // share it. The finally block puts 1.0.1 back for them.
        server.publishVersion("1.0.0", 1);
        try {
            // The toast is reset so an earlier toast cannot satisfy the wait.
            ShadowToast.reset();
            about.findViewById(R.id.activity_about_updateContainer).performClick();
            AppHost.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.publishVersion("1.0.1", 1);
        }
    }

    // ------------------------------------------------------------------ host's part

    /** The globe calls one of Earth's methods, as the engine does. */
    private static Object earth(String method, String... args) throws Exception {
        // Every argument is typed as String to select the overload. The methods are reached with
        // setAccessible and called on a new Earth; GoWhichCountry's return value is the country.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = Earth.class.getDeclaredMethod(method, types);
        m.setAccessible(true);
        return m.invoke(new Earth(), (Object[]) args);
    }

    /** What the app sent the Unity engine (its stand-in logs each message). */
    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Reads every log item under the tag "Unity" in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg.replace("UnitySendMessage ", ""));
        }
        return messages;
    }

    /** Taps a home button (it reacts when its release animation ends). */
    private static void tap(Activity activity, int id) {
        // press holds the finger for 150 ms and idles another 150 ms after lifting it, so the
        // release animation ends and the button acts.
        AppHost.press(activity.findViewById(id));
    }

    /** The user allows what the screen asked for. */
    private static void allowPermissions(Activity activity) {
        // This answers the activity's most recent permission request with every permission
        // granted, in both the shadow package state and the callback.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Intents started before the grant are dropped, so what follows the callback is read on
        // its own.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    private static Intent nextStarted() {
        Intent[] intent = new Intent[1];
        // Polls for up to 15 s and takes the intent off the queue, so a second call waits for a
        // later start.
        AppHost.waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static TextView findText(Activity activity, String text) {
        List<TextView> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), text, found);
        // Returns the first match in depth-first order; with no match, get(0) throws
        // IndexOutOfBoundsException.
        return found.get(0);
    }

    private static void find(View view, String text, List<TextView> found) {
        // contentEquals compares characters, so styled text matches too. Unlike AppHost.texts,
        // this search also looks in views that are not shown.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    private static boolean isShowing(Dialog dialog, String text) {
        return dialog != null && dialog.isShowing() && AppHost.texts(dialog).contains(text);
    }

    /** Collects the lessons a tap on the map hands on (clickCourseItem). */
    public static class ClickSubscriber {
        private final List<Object> clicked;

        ClickSubscriber(List<Object> clicked) {
            this.clicked = clicked;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(BaseCommand command) {
            // Only clickCourseItem commands are kept; other commands posted on the bus are
            // ignored.
            if (BaseCommand.CommandType.clickCourseItem.getValue().equals(command.getType())) {
                clicked.add(command.getData());
            }
        }
    }
}
