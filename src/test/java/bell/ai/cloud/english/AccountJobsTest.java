/*
 * Robolectric tests that drive the app through AppHost helpers and the shared server object, from
 * app start to the screen each account action lands on, asserting the next started activity and
 * the texts shown. Each test sets the network state before acting, and each test that creates an
 * account uses its own phone number. Dialogs are reached as ShadowDialog's latest dialog, and
 * timed steps advance the main looper by fixed amounts. The subscriber test registers on the
 * default EventBus and always unregisters in finally, so later tests receive none of its events.
 */
package bell.ai.cloud.english;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.ui.activity.LoginActivity;
import bell.ai.cloud.english.ui.activity.ParentCenterActivity;
import bell.ai.cloud.english.ui.activity.SettingActivity;
import bell.ai.cloud.english.ui.activity.WebActivity;

import static bell.ai.cloud.english.BackendApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs from the app's start against the stand-in backend: reading an agreement, logging
 * out, being sent back to login when the server ends the session, and the network state reaching
 * the screen in front.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class AccountJobsTest {

    /**
     * Must match the dialog text exactly, because isShowingText compares it with contentEquals.
     */
    private static final String TOKEN_INVALID_TEXT = "您的账号在其他设备登录或登录信息已失效，请重新登录";

    @Test
    public void agreementLinkOnLoginOpensTheAgreementPage() throws Exception {
        AppHost.setOnline(true);
        Activity login = AppHost.start();
        ViewGroup up = login.findViewById(R.id.activity_login_documentContainerUp);
        // The agreement links are added to the container later, so the test waits until it has
        // children before searching.
        AppHost.waitFor(() -> up.getChildCount() > 0);

        TextView link = findText(up, "《用户协议》");
        assertNotNull("agreement link shown: " + AppHost.texts(login), link);
        link.performClick();
        Activity web = AppHost.next(login);

        assertEquals(WebActivity.class, web.getClass());
        assertTrue(AppHost.texts(web).contains("用户协议"));
        WebView webView = AppHost.findWebView(web.getWindow().getDecorView());
        String url = shadowOf(webView).getLastLoadedUrl();
        // Checks only the end of the URL path, so the host the page loads from may vary.
        assertTrue(url, url.endsWith("/files/agreements/user_agreement.html"));
        // The loaded URL is also fetched and must contain the same title, so the page must exist
        // on the server.
        assertTrue(AppHost.get(url).contains("用户协议"));
    }

    @Test
    public void logoutFromSettingsEndsTheSession() throws Exception {
        String phone = "13900000201";
        // The account must exist on the server before logInAsChild can use it.
        AppHost.createChild(phone);
        AppHost.setOnline(true);
        Activity home = AppHost.logInAsChild(phone);
        assertEquals(HomeActivity.class, home.getClass());

        Activity parent = tapParent(home);
        assertEquals(ParentCenterActivity.class, parent.getClass());
        parent.findViewById(R.id.activity_parent_center_settingContainer).performClick();
        Activity setting = AppHost.next(parent);
        assertEquals(SettingActivity.class, setting.getClass());
        setting.findViewById(R.id.activity_setting_btn_exitLogin).performClick();
        // Tapping exit opens a confirm dialog, which is the latest dialog at this point.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(confirm).contains("确认退出登录吗？"));
        // The confirm dialog must show no × close mark; only yes leads out.
        assertFalse(AppHost.texts(confirm).contains("×"));
        confirm.findViewById(R.id.dialog_prompt_btn_yes).performClick();

        // Confirming the logout starts login from the settings screen.
        assertEquals(LoginActivity.class, AppHost.next(setting).getClass());
        // cold start: the session the app stored no longer holds on the server
        assertEquals(LoginActivity.class, AppHost.start().getClass());
    }

    @Test
    public void sessionEndedOnTheServerAsksToLogInAgain() throws Exception {
        String phone = "13900000202";
        AppHost.createChild(phone);
        AppHost.setOnline(true);
        Activity home = AppHost.logInAsChild(phone);
        assertEquals(HomeActivity.class, home.getClass());

        // the same phone logs in on another device, which ends this device's token
        AppHost.httpLogIn(phone);
        // waitFor polls until the latest dialog shows the exact prompt text, which may appear only
        // after the parent screen opens.
        Activity parent = tapParent(home);
        AppHost.waitFor(() -> isShowingText(ShadowDialog.getLatestDialog(), TOKEN_INVALID_TEXT));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_yes).performClick();

        // Confirming the prompt leads from the parent screen, not from home, to login.
        assertEquals(LoginActivity.class, AppHost.next(parent).getClass());
    }

    @Test
    public void networkStateReachesTheScreenAndReconnectRestartsTheWelcomeCountdown() throws Exception {
        AppHost.setOnline(true);
        List<Integer> statuses = new ArrayList<>();
        // Records arg2 of each onNetworkStatus command in the order the main thread receives them.
        Object subscriber = new NetworkStatusSubscriber(statuses);
        EventBus.getDefault().register(subscriber);
        try {
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // Half a second of the welcome countdown passes before the network drops.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            AppHost.setOnline(false);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            AppHost.setOnline(true);
            // -1 is recorded for the drop and TYPE_WIFI for the reconnect; with exactly two
            // entries expected, the online state at setup must post nothing.
            assertEquals(listOf(-1, ConnectivityManager.TYPE_WIFI), statuses);

            // the original 2 s are over, the restarted countdown is not
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            // 500 + 500 + 1100 = 2100 ms since setup, past the first 2000 ms; the reconnect came
            // 1000 ms in, so the restarted countdown is only at 1100 ms and nothing may have
            // started.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
            // Another 1000 ms puts the restarted countdown at 2100 ms, past 2000, so login must
            // start now.
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            assertEquals(LoginActivity.class, AppHost.next(welcome).getClass());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /** With a stored login, the network drops and comes back while the welcome screen checks it: Home opens once. */
    @Test
    public void reconnectWhileTheStoredLoginIsCheckedOpensHomeOnce() throws Exception {
        String phone = "13800020301";
        AppHost.setOnline(true);
        AppHost.createChild(phone);
        AppHost.logInAsChild(phone);
        AppHost.newProcess();

        // 'held' keeps the user-info check pending while the network drops and returns; finally
        // sets 'open' again even if setup throws, so later tests are not left held.
        server.userInfo("held");
        Activity welcome;
        try {
            welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // 2100 ms passes the welcome countdown while the check is still held.
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            AppHost.setOnline(false);
            // Off and on with no idle in between, so the reconnect lands while the held check is
            // outstanding.
            AppHost.setOnline(true);
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        } finally {
            server.userInfo("open");
        }

        // Exactly one Home start is expected: the next activity is Home, and after settling no
        // other start is queued.
        assertEquals(HomeActivity.class, AppHost.next(welcome).getClass());
        AppHost.settle();
        // A second start, for example one from the reconnect and one from the check, would still
        // be queued here.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** Collects the onNetworkStatus commands the app posts, as a screen's subscriber gets them. */
    public static class NetworkStatusSubscriber {
        private final List<Integer> statuses;

        NetworkStatusSubscriber(List<Integer> statuses) {
            this.statuses = statuses;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(BaseCommand command) {
            // Only onNetworkStatus commands are kept, matched by the enum's type string; any other
            // command type is ignored.
            if (BaseCommand.CommandType.onNetworkStatus.getValue().equals(command.getType())) {
                statuses.add(command.getArg2());
            }
        }
    }

    // ------------------------------------------------------------------ host's part

    /** Taps the parent button on the home screen (it reacts when its release animation ends). */
    private static Activity tapParent(Activity home) {
        AppHost.press(home.findViewById(R.id.activity_home_img_parent));
        // The next activity is read right after the press, so the parent screen must have started
        // by then.
        return AppHost.next(home);
    }

    // ------------------------------------------------------------------ looking at the screen

    private static TextView findText(View view, String text) {
        // Depth-first: the first match in child order wins, and contentEquals compares the
        // CharSequence that the TextView holds.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean isShowingText(Dialog dialog, String text) {
        // A null or hidden dialog counts as not showing, so waitFor can poll before any dialog
        // exists.
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null;
    }

    /**
     * List.equals compares elements in order, so the result equals statuses when both hold the
     * same values in the same order.
     */
    private static List<Integer> listOf(Integer... values) {
        List<Integer> list = new ArrayList<>();
        for (Integer v : values) {
            list.add(v);
        }
        return list;
    }
}
