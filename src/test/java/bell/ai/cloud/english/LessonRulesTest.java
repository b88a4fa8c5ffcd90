/*
 * Robolectric tests drive the app through AppHost against the fake backend `server` and check
 * three things: how a lesson start is chosen, how download buttons change with taps and the
 * network, and what leaving a lesson reports. Lesson tests push JSON messages into the lesson page
 * with pageSays, always starting with an "inited" message, and then read the WebView's last loaded
 * URL and the server's progress record. Download tests read the rows' button texts and the
 * download-all title through `buttons`. The backend and the NetworkMonitorHelper singleton outlive
 * each test, so every test that changes the served resource version or the lesson-file mode
 * restores it in `finally`.
 */
package bell.ai.cloud.english;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bell.ai.cloud.english.entity.LessonArchives;
import bell.ai.cloud.english.ui.activity.CourseMapActivity;
import bell.ai.cloud.english.utils.FileUtils;
import bell.ai.cloud.english.utils.listener.NetworkMonitorHelper;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import static bell.ai.cloud.english.BackendApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the lesson jobs rest on — how a start is decided (download, as it is, an
 * increment), the lesson archive, download states, and what leaving a lesson reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class LessonRulesTest {

    @Test
    public void startTakesTheLessonAsItIsWithItsArchiveOrFetchesAnIncrement() throws Exception {
        AppHost.setOnline(true);
        // The first start of this lesson has no local copy, so updateType 1 (download) is
        // expected, and it creates exactly one LessonArchives row.
        Activity live = AppHost.openLesson("13800012101", 1002);
        Activity map = last(CourseMapActivity.class);
        assertEquals(1, live.getIntent().getIntExtra("updateType", -1));
        assertEquals(1, LitePal.findAll(LessonArchives.class).size());
        // The page reports 4 shells and page index 2; the archive keeps these, and the next start
        // puts them into its URL.
        AppHost.pageSays(live, "{\"type\":\"inited\",\"data\":{\"code\":0}}");
        AppHost.pageSays(live, "{\"type\":\"update_shell_count\",\"data\":{\"value\":4}}");
        AppHost.pageSays(live, "{\"type\":\"current_page\",\"data\":{\"index\":2}}");
        leaveOnNetworkDrop(live);

        // downloaded and current: loaded as it is, at the archive's page and shells
        Activity again = tap(map, 0);
        assertEquals(0, again.getIntent().getIntExtra("updateType", -1));
        // The fragment carries the archive's page 2 and shell count 4 from the messages above,
        // plus resourceVersion=1 as served.
        assertTrue(url(again).endsWith("#/?coursewareId=502&versionId=1&resourceVersion=1&currentPage=2&shellCount=4"));
        assertTrue(AppHost.texts(again).contains("4"));

        // a newer resource: the increment is fetched and unzipped over the lesson
        server.publishResource(1002, 2);
        try {
            // the app's process ends (its screens go with it) and starts again
            for (Activity screen : MainApplication.getAllActivity()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
            }
            AppHost.newProcess();
            Activity updated = tap(AppHost.openMap(AppHost.start()), 0);
            // updateType 2 is the increment case: the URL's resourceVersion rises to 2 while
            // currentPage=2 still comes from the archive.
            assertEquals(2, updated.getIntent().getIntExtra("updateType", -1));
            assertTrue(url(updated).contains("&resourceVersion=2&currentPage=2"));
            // The increment is unzipped into the same resource_502_1 folder under the member's
            // directory, so its manifest and its extra word.wav are checked there.
            File lesson = new File(FileUtils.getOutputMediaFileDir(3, "" + UserInfoManager.getInstance().getUserInfo().getMemberId()), "resource_502_1");
            assertTrue(new String(Files.readAllBytes(new File(lesson, "manifest.json").toPath()), "UTF-8").contains("\"increment\":true"));
            assertTrue(new File(lesson, "word.wav").isFile());
        } finally {
            server.publishResource(1002, 1);
        }
    }

    @Test
    public void downloadStatesFollowTheTapsAndTheNetwork() throws Exception {
        AppHost.setOnline(true);
        AppHost.createChild("13800012102");
        Activity download = LessonJobsTest.openDownloads(AppHost.openMap(AppHost.logInAsChild("13800012102")));
        File member = FileUtils.getOutputMediaFileDir(3, "" + UserInfoManager.getInstance().getUserInfo().getMemberId());
        // In "held" mode the tests expect started downloads to stay at 暂停 instead of finishing;
        // the mode is switched to "open" before any test waits for files.
        server.lessonFiles("held");
        try {
            // on mobile data, download-all asks first, then downloads; pause-all pauses them
            onMobileData();
            AppHost.lookAtScreen();
            download.findViewById(R.id.activity_download_allDownloadContainer).performClick();
            // On mobile data, download-all first raises the prompt dialog, and nothing starts
            // until its yes button is clicked.
            assertTrue(AppHost.texts(ShadowDialog.getLatestDialog()).contains("当前正在使用移动数据流量，是否继续下载？"));
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_yes).performClick();
            ShadowLooper.idleMainLooper();
            // Three rows and then the download-all title: the first two rows are downloading (暂停),
            // the third stays at 下载, and the title becomes 全部暂停.
            assertEquals(Arrays.asList("暂停", "暂停", "下载", "全部暂停"), buttons(download));
            AppHost.lookAtScreen();
            download.findViewById(R.id.activity_download_allDownloadContainer).performClick();
            ShadowLooper.idleMainLooper();
            // A second tap on the same container pauses everything, so every row shows 下载 again
            // and the title returns to 全部下载.
            assertEquals(Arrays.asList("下载", "下载", "下载", "全部下载"), buttons(download));

            // one lesson resumes and finishes
            row(download, 0).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(Arrays.asList("暂停", "下载", "下载", "全部下载"), buttons(download));
            server.lessonFiles("open");
            // waitFor polls until index.html appears, i.e. until the lesson is fully downloaded
            // and unpacked; only then does the row read 已下载.
            AppHost.waitFor(() -> new File(member, "resource_502_1/index.html").isFile());
            ShadowLooper.idleMainLooper();
            assertEquals(Arrays.asList("已下载", "下载", "下载", "全部下载"), buttons(download));

            // a failed download resumes when wifi comes back
            server.lessonFiles("refused");
            row(download, 1).performClick();
            AppHost.waitFor(() -> buttons(download).get(1).equals("下载"));
            server.lessonFiles("open");
            // Going back online is the only trigger here; the failed lesson must resume by itself
            // and finish as resource_503_2.
            AppHost.setOnline(true);
            AppHost.waitFor(() -> new File(member, "resource_503_2/index.html").isFile());
        } finally {
            server.lessonFiles("open");
            // the network monitor is a singleton the next tests' "new processes" keep: wifi is its baseline again
            AppHost.setOnline(true);
            NetworkMonitorHelper.getInstance().setShowDialogStatus();
        }
    }

    /** A failed download, then mobile data asks 继续下载; the network drops before the tap, and the tap still resumes it. */
    @Test
    public void mobileDataConfirmedAfterTheNetworkDroppedResumesTheFailedDownload() throws Exception {
        AppHost.setOnline(true);
        AppHost.createChild("13800020102");
        Activity download = LessonJobsTest.openDownloads(AppHost.openMap(AppHost.logInAsChild("13800020102")));
        File member = FileUtils.getOutputMediaFileDir(3, "" + UserInfoManager.getInstance().getUserInfo().getMemberId());
        server.lessonFiles("refused");
        try {
            row(download, 0).performClick();
            // The row must have failed, not just been paused, before mobile data is turned on;
            // otherwise there is no failed download to resume.
            AppHost.waitFor(() -> failed(download, 0));
            server.lessonFiles("open");
            onMobileData();
            Dialog ask = AppHost.dialog("当前正在使用移动数据流量，是否继续下载？");
            // The network drops while the prompt is still open, so the yes tap comes after the
            // drop; the download must still resume.
            AppHost.setOnline(false);
            ask.findViewById(R.id.dialog_prompt_btn_yes).performClick();
            AppHost.waitFor(() -> new File(member, "resource_502_1/index.html").isFile());
        } finally {
            server.lessonFiles("open");
        }
    }

    /** With the United Kingdom's downloads paused, China's 全部下载 downloads China's lessons and turns to 全部暂停. */
    @Test
    public void downloadAllFollowsThisCountryWhileAnotherHasPausedDownloads() throws Exception {
        String phone = "13800020103";
        AppHost.setOnline(true);
        AppHost.createChild(phone);
        Activity uk = LessonJobsTest.openDownloads(AppHost.openMap(AppHost.logInAsChild(phone)));
        server.lessonFiles("held");
        try {
            // The first tap starts every UK download and the second pauses them all, which leaves
            // paused downloads in another country.
            tapAll(uk);
            tapAll(uk);
            assertEquals(Arrays.asList("下载", "下载", "下载", "全部下载"), buttons(uk));
            // This opens the download screen of the next country for the same child; it has two
            // rows, so `buttons` returns three entries.
            Activity china = LessonJobsTest.nextCountryDownloads(phone);
            tapAll(china);
            assertEquals(Arrays.asList("暂停", "暂停", "全部暂停"), buttons(china));
        } finally {
            server.lessonFiles("open");
        }
    }

    @Test
    public void anOriginLessonEndsOnItsOwnViewAndLeavingReportsNoShells() throws Exception {
        String phone = "13800012103";
        AppHost.setOnline(true);
        Activity live = AppHost.openLesson(phone, 1001);
        Activity map = last(CourseMapActivity.class);
        AppHost.pageSays(live, "{\"type\":\"inited\",\"data\":{\"code\":0}}");
        // A course_end of type "origin" shows the lesson's own end view instead of closing the
        // lesson right away.
        AppHost.pageSays(live, "{\"type\":\"course_end\",\"data\":{\"courseEndType\":\"origin\"}}");
        assertEquals(View.VISIBLE, live.findViewById(R.id.home_tips_courseOriginEndView).getVisibility());
        live.findViewById(R.id.view_course_origin_img_button).performClick();
        // The main looper is advanced by 900 ms so that the delayed close after the button tap can
        // run before isFinishing is checked.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertTrue(live.isFinishing());
        // Ending on the origin view does not put lesson 1001 among the backend's finished lessons.
        assertFalse(server.progress(phone).getAsJsonObject("finishLessons").has("1001"));

        // back during the lesson: confirmed, it reports the lesson with 0 shells and closes
        map.findViewById(R.id.activity_course_map_img_thumb).performClick();
        Activity again = AppHost.next(map);
        AppHost.waitFor(() -> url(again) != null);
        AppHost.pageSays(again, "{\"type\":\"inited\",\"data\":{\"code\":0}}");
        AppHost.pageSays(again, "{\"type\":\"update_shell_count\",\"data\":{\"value\":5}}");
        // Back during a lesson asks 课程未结束，确认要退出么？ before leaving.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog()).contains("课程未结束，确认要退出么？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_yes).performClick();
        AppHost.waitFor(again::isFinishing);
        // Although the page reported 5 shells, leaving this way stores 0 for lesson 1001 and
        // leaves the balance at 0.
        assertEquals(0, server.progress(phone).getAsJsonObject("lessonCoin").get("1001").getAsInt());
        assertEquals(0, server.progress(phone).get("balance").getAsInt());
    }

    /** The child resumes a lesson with shells, only turns a page and leaves; the lesson comes back with its shells. */
    @Test
    public void aResumedLessonKeepsItsShellsThroughAPageChange() throws Exception {
        AppHost.setOnline(true);
        Activity live = AppHost.openLesson("13800020201", 1002);
        Activity map = last(CourseMapActivity.class);
        AppHost.pageSays(live, "{\"type\":\"inited\",\"data\":{\"code\":0}}");
        AppHost.pageSays(live, "{\"type\":\"update_shell_count\",\"data\":{\"value\":4}}");
        AppHost.pageSays(live, "{\"type\":\"current_page\",\"data\":{\"index\":2}}");
        leaveOnNetworkDrop(live);

        Activity again = tap(map, 0);
        AppHost.pageSays(again, "{\"type\":\"inited\",\"data\":{\"code\":0}}");
        // This visit only turns to page 3 and sends no shell count; the next start must still
        // carry the 4 shells from the first visit.
        AppHost.pageSays(again, "{\"type\":\"current_page\",\"data\":{\"index\":3}}");
        leaveOnNetworkDrop(again);

        Activity third = tap(map, 0);
        // The URL is passed as the assertion message, so a failure shows what was actually loaded.
        assertTrue(url(third), url(third).endsWith("&currentPage=3&shellCount=4"));
        assertTrue(AppHost.texts(third).contains("4"));
    }

    /** The network drops and the child leaves the lesson, which keeps its archive; back online after. */
    private static void leaveOnNetworkDrop(Activity live) {
        // Screens that already finished are paused first, so they do not also react to the coming
        // network drop.
        pauseFinished();
        AppHost.setOnline(false);
        // The cancel button of the network-lost dialog is the one that leaves the lesson here, and
        // the lesson keeps its archive.
        AppHost.dialog("网络已断开，退出课程会进行存档").findViewById(R.id.dialog_prompt_btn_cancel).performClick();
        assertTrue(live.isFinishing());
        // The lesson screen that is now finishing is paused before reconnecting, so it does not
        // react to the network coming back.
        pauseFinished();
        AppHost.setOnline(true);
    }

    /** The system pauses the screens that finished, so they no longer hear the network or the page. */
    private static void pauseFinished() {
        for (Activity screen : MainApplication.getAllActivity()) {
            // Only finishing screens still registered on EventBus are paused, so no screen
            // receives a second onPause.
            if (screen.isFinishing() && EventBus.getDefault().isRegistered(screen)) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
            }
        }
    }

    /**
     * Returns the last matching screen in MainApplication's list order, or null if none matches.
     */
    private static Activity last(Class<? extends Activity> type) {
        Activity found = null;
        for (Activity a : MainApplication.getAllActivity()) {
            found = type.isInstance(a) ? a : found;
        }
        return found;
    }

    /** Taps the map's n-th lesson item; returns LiveActivity once its page is loaded. */
    private static Activity tap(Activity map, int n) {
        ((ViewGroup) map.findViewById(R.id.activity_course_map_Container)).getChildAt(n).performClick();
        // AppHost.next gives the screen opened after the map; the loop waits for a loaded URL,
        // because getLastLoadedUrl is null until the WebView loads something.
        Activity live = AppHost.next(map);
        AppHost.waitFor(() -> url(live) != null);
        return live;
    }

    private static String url(Activity live) {
        return shadowOf((WebView) live.findViewById(R.id.home_webView)).getLastLoadedUrl();
    }

    private static View row(Activity download, int n) {
        // getChildAt counts laid-out child views, not adapter positions, so n must be a row that
        // is on screen.
        return ((RecyclerView) download.findViewById(R.id.activity_download_recyclerView)).getChildAt(n).findViewById(R.id.recycler_item_download_btn_download);
    }

    /** The child taps 全部下载 or 全部暂停. */
    private static void tapAll(Activity download) {
        AppHost.lookAtScreen();
        download.findViewById(R.id.activity_download_allDownloadContainer).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The row's download failed: its progress stays shown under 下载. */
    private static boolean failed(Activity download, int n) {
        View item = ((RecyclerView) download.findViewById(R.id.activity_download_recyclerView)).getChildAt(n);
        // A paused row shows 下载 too; failure is told apart by its progress container staying
        // visible.
        return item.findViewById(R.id.recycler_item_download_progressContainer).isShown()
                && "下载".contentEquals(((TextView) item.findViewById(R.id.recycler_item_download_btn_download)).getText());
    }

    /** The rows' buttons, then the download-all button. */
    private static List<String> buttons(Activity download) {
        List<String> texts = new ArrayList<>();
        // The count is read on each pass, so the list covers exactly the rows laid out at that
        // moment.
        for (int i = 0; i < ((RecyclerView) download.findViewById(R.id.activity_download_recyclerView)).getChildCount(); i++) {
            texts.add(((TextView) row(download, i)).getText().toString());
        }
        texts.add(((TextView) download.findViewById(R.id.activity_download_allDownloadContainer_title)).getText().toString());
        return texts;
    }

    /** The device switches to mobile data (the system's connectivity broadcast). */
    private static void onMobileData() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's shadow reports a connected TYPE_MOBILE network, so the app's next
        // connectivity check sees mobile data.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AppHost.lookAtScreen();
        // The connectivity broadcast is what makes the app notice the change; idling the main
        // looper delivers it before the caller continues.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }
}
