/*
 * Starts the app through AppHost under Robolectric, with BackendApp as the application, and
 * expects a fresh start to end on LoginActivity with its phone-number field visible and the
 * verification-code button text among the shown texts.
 */
package bell.ai.cloud.english;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bell.ai.cloud.english.ui.activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class StartTest {

    @Test
    public void startWithNoStoredLoginShowsLogin() {
        Activity screen = AppHost.start();

        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_login_edt_phoneNumber).getVisibility());
        assertTrue(AppHost.texts(screen).contains("获取验证码"));
    }
}
