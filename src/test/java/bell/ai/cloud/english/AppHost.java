package bell.ai.cloud.english;

import android.app.Activity;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;

import okhttp3.Dispatcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ai.bell.cloud.english.Earth;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.js.AndroidToJsInterface;
import bell.ai.cloud.english.ui.activity.LoginActivity;
import bell.ai.cloud.english.utils.PermissionsUtils;
import bell.ai.cloud.english.utils.manager.CourseDownloadManager;
import bell.ai.cloud.english.utils.UserConfigInfoUtils;
import bell.ai.cloud.english.utils.manager.DialogManager;
import bell.ai.cloud.english.utils.manager.OSSUploadManager;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import static bell.ai.cloud.english.BackendApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the app under Robolectric: starts the launcher activity, lets time and
 * the main looper run, and opens each activity the app asks for.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts WelcomeActivity and lets its 2 s timer run; returns the screen it leads to. */
    public static Activity start() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        return next(welcome);
    }

    /**
     * Sets the device online (Wi-Fi connected) or offline (no active network) and sends the
     * connectivity broadcast the system sends on a change.
     */
    public static void setOnline(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        lookAtScreen(); // BaseListenerActivity's network events go through ThrottleUtils too
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The app's process ends and a new one starts: what was only in memory (the login, the list of
     * screens, the normal-start flag) is gone, and the app reads its stored config again as
     * MainApplication.onCreate does. Robolectric keeps static fields, so this is done by hand;
     * BackendApp does the same for each test.
     */
    public static void newProcess() {
        forgetProcess();
        UserConfigInfoUtils.getInstance().initialize(null);
    }

    /** Drops the in-memory singletons that hold the login, the tracked screens and the start flag. */
    static void forgetProcess() {
        try {
            resetHolder(UserInfoManager.class);
            resetHolder(UserConfigInfoUtils.class);
            resetHolder(OSSUploadManager.class); // its OSS client holds the last upload keys
            resetHolder(DialogManager.class); // its loading dialog belongs to the last process's screen
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MainApplication.getAllActivity().clear();
        MainApplication.setNormalStartUp(false);
    }

    private static void resetHolder(Class<?> singleton) throws ReflectiveOperationException {
        Class<?> holder = Class.forName(singleton.getName() + "$SingletonHolder");
        Field instance = holder.getDeclaredField("instance");
        instance.setAccessible(true);
        Constructor<?> constructor = singleton.getDeclaredConstructor();
        constructor.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }

    /** Waits (running the main looper) until the app starts an activity, then opens it. */
    public static Activity next(Activity from) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent[0]), intent[0]);
        return controller.setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The user looks at the screen before acting, as a person does after a screen or the network
     * changes. ThrottleUtils drops an action that comes within 400 ms (wall clock) of the last one
     * it let through, whoever made it: a tap on a throttled control, a network event, a volume.
     */
    public static void lookAtScreen() {
        long end = System.currentTimeMillis() + 450;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Runs the main looper until the app's HTTP requests are answered and their answers handled. */
    public static void settle() {
        Dispatcher http = OkGo.getInstance().getOkHttpClient().dispatcher();
        for (int quiet = 0; quiet < 2; ) {
            waitFor(() -> http.runningCallsCount() == 0);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
            quiet = http.runningCallsCount() == 0 ? quiet + 1 : 0;
        }
    }

    /** The texts of the shown TextViews (buttons and edits included) under the activity's window. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown TextViews in the dialog. */
    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** The user presses the view and lifts the finger 150 ms later (Home's buttons act when their release animation ends). */
    public static void press(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
    }

    /** Waits for a shown dialog holding the text (another screen's dialog may have come after it); returns it. */
    public static Dialog dialog(String text) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown.isShowing() && texts(shown).contains(text)) {
                    found[0] = shown;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The texts of the shown TextViews in and under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first WebView in and under the view, or null. */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ the user on the login screen

    /** From the app's start: the login screen, a code for the phone, log in; returns the next screen. */
    public static Activity logInAsChild(String phone) {
        Activity login = start();
        assertSame(LoginActivity.class, login.getClass());
        requestCode(login, phone);
        logIn(login, server.lastCode(phone));
        return next(login);
    }

    /** Types the phone number, taps 获取验证码 and waits for the app's answer. */
    public static void requestCode(Activity login, String phone) {
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.activity_login_edt_phoneNumber)).setText(phone);
        login.findViewById(R.id.activity_login_tv_getVerifyCode).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Types the code and taps the login button. */
    public static void logIn(Activity login, String code) {
        ((EditText) login.findViewById(R.id.activity_login_edt_verifyCode)).setText(code);
        login.findViewById(R.id.activity_login_btn_login).performClick();
    }

    // ------------------------------------------------------------------ a lesson

    /**
     * From the app's start: the child of the phone (made, and its lessons before this one finished,
     * from another device) logs in, the globe arrives at the country, the course map opens and the
     * child taps the lesson (the origin thumb or its item); returns LiveActivity once it has
     * loaded the H5 page.
     */
    public static Activity openLesson(String phone, int lessonId) throws IOException {
        createChild(phone);
        String token = httpLogIn(phone);
        for (JsonObject next; (next = api("GET", "student/course/finish?courseId=1", token, null)
                .getAsJsonObject("data").getAsJsonObject("nextLesson")).get("lessonId").getAsInt() != lessonId; ) {
            finish(token, next.get("lessonId").getAsInt(), 0);
        }
        Activity map = openMap(logInAsChild(phone));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsUtils.LIVE_PAGE_PERMISSIONS);
        int index = 0;
        for (GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lesson
                : CourseDownloadManager.getInstance().getCurrentCatalogBean().getLessons()) {
            if (lesson.getLessonId() == lessonId) {
                View item = lesson.getOrigin() == 1 ? map.findViewById(R.id.activity_course_map_img_thumb)
                        : ((ViewGroup) map.findViewById(R.id.activity_course_map_Container)).getChildAt(index);
                item.performClick();
                break;
            }
            index += lesson.getOrigin() == 1 ? 0 : 1;
        }
        Activity live = next(map);
        waitFor(() -> shadowOf((WebView) live.findViewById(R.id.home_webView)).getLastLoadedUrl() != null);
        return live;
    }

    /** On Home, the globe arrives at the country (the Unity side calls Earth); returns the course map once drawn. */
    public static Activity openMap(Activity home) {
        // the globe arrives once Home has had its course data and sent it the country (the course
        // manager still holds the last process's catalog until then)
        settle();
        try {
            Method arrived = Earth.class.getDeclaredMethod("GoCountryComplete", String.class);
            arrived.setAccessible(true);
            arrived.invoke(new Earth(), CourseDownloadManager.getInstance().getCurrentCatalogBean().getCatalogName());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Activity map = next(home);
        waitFor(() -> ((ViewGroup) map.findViewById(R.id.activity_course_map_Container)).getChildCount() > 0);
        // Home's and the map's requests for the finish data both end in reportShellCountSuccess;
        // the child looks at the map until the last has arrived (it would close a lesson opened before)
        settle();
        return map;
    }

    /** The H5 page calls window.android.todo(json) in the activity's WebView. */
    public static void pageSays(Activity activity, String json) {
        ((AndroidToJsInterface) shadowOf((WebView) activity.findViewById(R.id.home_webView)).getJavascriptInterface("android")).todo(json);
        ShadowLooper.idleMainLooper();
    }

    /** The last message the app sent to the H5 page (the JSON in javascript:onNativeMessage('...')). */
    public static String pageHeard(Activity activity) {
        String js = shadowOf((WebView) activity.findViewById(R.id.home_webView)).getLastEvaluatedJavascript();
        return js == null ? null : js.substring("javascript:onNativeMessage('".length(), js.length() - 2);
    }

    // ------------------------------------------------------------------ another device (setup on the server)

    /** The phone's child profile, made from another device as the app's profile page would. */
    public static void createChild(String phone) throws IOException {
        String token = httpLogIn(phone);
        JsonObject child = new JsonObject();
        child.addProperty("username", "Amy");
        child.addProperty("gender", 2);
        child.addProperty("birthday", "2018-05-01");
        JsonObject answer = api("POST", "student/member_user_info", token, child.toString());
        assertEquals(answer.toString(), 0, answer.get("code").getAsInt());
    }

    /** Another device reports the lesson finished with these shells (the server records them). */
    public static void finishLesson(String phone, int lessonId, int coin) throws IOException {
        JsonObject answer = finish(httpLogIn(phone), lessonId, coin);
        assertEquals(answer.toString(), 0, answer.get("code").getAsInt());
    }

    /** Posts the lesson finished with the token; returns the server's answer. */
    private static JsonObject finish(String token, int lessonId, int coin) throws IOException {
        JsonObject finish = new JsonObject();
        finish.addProperty("lessonId", lessonId);
        finish.addProperty("coin", coin);
        return api("POST", "student/course/finish", token, finish.toString());
    }

    /** Logs the phone in over HTTP (another device); returns its token. */
    public static String httpLogIn(String phone) throws IOException {
        api("GET", "student/captcha?mobile=" + phone, null, null);
        JsonObject in = new JsonObject();
        in.addProperty("phone", phone);
        in.addProperty("captcha", server.lastCode(phone));
        in.addProperty("client", "android");
        JsonObject answer = api("POST", "student/login", null, in.toString());
        return answer.getAsJsonObject("data").get("token").getAsString();
    }

    /** The body of a GET of the url. */
    public static String get(String url) throws IOException {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static JsonObject api(String method, String route, String token, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/api/" + route).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return JsonParser.parseString(read(c)).getAsJsonObject();
    }

    private static String read(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }
}
