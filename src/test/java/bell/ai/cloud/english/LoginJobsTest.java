package bell.ai.cloud.english;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import bell.ai.cloud.english.ui.activity.EditInfoActivity;
import bell.ai.cloud.english.ui.activity.LoginActivity;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import static bell.ai.cloud.english.BackendApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: starting with a stored login, getting an SMS code and logging in with phone + code,
 * from WelcomeActivity against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class LoginJobsTest {

    // ------------------------------------------------------------------ start with a stored login

    @Test
    public void storedLoginOnlineFetchesUserInfoAndShowsHome() throws IOException {
        String phone = "13800007101";
        AppHost.setOnline(true);
        createChild(phone);
        assertEquals(HomeActivity.class, logInAsChild(phone).getClass());

        AppHost.newProcess();
        Activity screen = AppHost.start();

        assertEquals(HomeActivity.class, screen.getClass());
        assertEquals(phone, UserInfoManager.getInstance().getUserInfo().getAccount());
    }

    @Test
    public void storedLoginOfflineShowsLogin() throws IOException {
        String phone = "13800007102";
        AppHost.setOnline(true);
        createChild(phone);
        logInAsChild(phone);

        AppHost.setOnline(false);
        AppHost.newProcess();
        Activity screen = AppHost.start();

        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals("网络连接错误，请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ get an SMS code

    @Test
    public void getCodeSendsCodeAndCountsDown() {
        String phone = "13800007201";
        AppHost.setOnline(true);
        Activity login = AppHost.start();

        requestCode(login, phone);

        assertNotNull(server.lastCode(phone));
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        // The button shows 60s, and the countdown's first tick (at once) makes it 59s.
        TextView button = login.findViewById(R.id.activity_login_tv_getVerifyCode);
        assertEquals("59s", button.getText().toString());
        assertFalse(button.isClickable());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("58s", button.getText().toString());
    }

    @Test
    public void invalidPhoneIsRefusedWithoutRequest() throws InterruptedException {
        String phone = "12000007202"; // 11 digits, but no mobile prefix
        AppHost.setOnline(true);
        Activity login = AppHost.start();

        ((EditText) login.findViewById(R.id.activity_login_edt_phoneNumber)).setText(phone);
        login.findViewById(R.id.activity_login_tv_getVerifyCode).performClick();
        Thread.sleep(300); // time for a request to arrive, had one been sent
        ShadowLooper.idleMainLooper();

        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCode(phone));
        assertEquals("获取验证码", ((TextView) login.findViewById(R.id.activity_login_tv_getVerifyCode)).getText().toString());
    }

    // ------------------------------------------------------------------ log in with phone + code

    @Test
    public void existingChildLogsInToHome() throws IOException {
        String phone = "13800007301";
        AppHost.setOnline(true);
        createChild(phone);

        Activity home = logInAsChild(phone);

        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newAccountGoesToEditInfo() {
        String phone = "13800007302";
        AppHost.setOnline(true);
        Activity login = AppHost.start();
        requestCode(login, phone);

        logIn(login, server.lastCode(phone));

        assertEquals(EditInfoActivity.class, AppHost.next(login).getClass());
    }

    @Test
    public void expiredCodeIsRefused() {
        String phone = "13800007303";
        AppHost.setOnline(true);
        Activity login = AppHost.start();
        requestCode(login, phone);
        server.expireCode(phone);

        logIn(login, server.lastCode(phone));
        AppHost.waitFor(() -> "验证码已过期".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void wrongCodeShowsServerMessage() {
        String phone = "13800007304";
        AppHost.setOnline(true);
        Activity login = AppHost.start();
        requestCode(login, phone);
        String code = server.lastCode(phone);

        logIn(login, "000000".equals(code) ? "111111" : "000000");
        AppHost.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ the user's steps

    /** From the app's start: the login screen, a code for the phone, log in; returns the next screen. */
    private static Activity logInAsChild(String phone) {
        Activity login = AppHost.start();
        assertSame(LoginActivity.class, login.getClass());
        requestCode(login, phone);
        logIn(login, server.lastCode(phone));
        return AppHost.next(login);
    }

    /** Types the phone number, taps 获取验证码 and waits for the app's answer. */
    private static void requestCode(Activity login, String phone) {
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.activity_login_edt_phoneNumber)).setText(phone);
        login.findViewById(R.id.activity_login_tv_getVerifyCode).performClick();
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Types the code and taps the login button. */
    private static void logIn(Activity login, String code) {
        ((EditText) login.findViewById(R.id.activity_login_edt_verifyCode)).setText(code);
        login.findViewById(R.id.activity_login_btn_login).performClick();
    }

    // ------------------------------------------------------------------ setup on the server

    /** Another device has logged in with this phone and filled in the child's profile. */
    private static void createChild(String phone) throws IOException {
        call("GET", "student/captcha?mobile=" + phone, null, null);
        JsonObject login = call("POST", "student/login",
                "{\"phone\":\"" + phone + "\",\"captcha\":\"" + server.lastCode(phone) + "\",\"client\":\"android\"}", null);
        String token = login.getAsJsonObject("data").get("token").getAsString();
        JsonObject created = call("POST", "student/member_user_info",
                "{\"username\":\"Amy\",\"gender\":2,\"birthday\":\"2016-05-01\"}", token);
        assertEquals(0, created.get("code").getAsInt());
    }

    private static JsonObject call(String method, String route, String body, String token) throws IOException {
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
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
        }
        return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
