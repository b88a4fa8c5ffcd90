package bell.ai.cloud.english;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import bell.ai.cloud.english.ui.activity.EditInfoActivity;
import bell.ai.cloud.english.ui.activity.LoginActivity;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import static bell.ai.cloud.english.BackendApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starting with a stored login, getting an SMS code and logging in with phone + code,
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
        AppHost.createChild(phone);
        assertEquals(HomeActivity.class, AppHost.logInAsChild(phone).getClass());

        AppHost.newProcess();
        Activity screen = AppHost.start();

        assertEquals(HomeActivity.class, screen.getClass());
        assertEquals(phone, UserInfoManager.getInstance().getUserInfo().getAccount());
    }

    @Test
    public void storedLoginOfflineShowsLogin() throws IOException {
        String phone = "13800007102";
        AppHost.setOnline(true);
        AppHost.createChild(phone);
        AppHost.logInAsChild(phone);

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

        AppHost.requestCode(login, phone);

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
        AppHost.createChild(phone);

        Activity home = AppHost.logInAsChild(phone);

        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newAccountGoesToEditInfo() {
        String phone = "13800007302";
        AppHost.setOnline(true);
        Activity login = AppHost.start();
        AppHost.requestCode(login, phone);

        AppHost.logIn(login, server.lastCode(phone));

        assertEquals(EditInfoActivity.class, AppHost.next(login).getClass());
    }

    @Test
    public void expiredCodeIsRefused() {
        String phone = "13800007303";
        AppHost.setOnline(true);
        Activity login = AppHost.start();
        AppHost.requestCode(login, phone);
        server.expireCode(phone);

        AppHost.logIn(login, server.lastCode(phone));
        AppHost.waitFor(() -> "验证码已过期".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void wrongCodeShowsServerMessage() {
        String phone = "13800007304";
        AppHost.setOnline(true);
        Activity login = AppHost.start();
        AppHost.requestCode(login, phone);
        String code = server.lastCode(phone);

        AppHost.logIn(login, "000000".equals(code) ? "111111" : "000000");
        AppHost.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
