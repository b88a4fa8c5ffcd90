/*
 * Tests for the HTTP rules under the login tasks. The first group builds an OkHttp Response with
 * response() and passes it to JsonConvert.convertResponse. That checks when the {code, message,
 * data} envelope yields its data, the whole envelope or a ServicesApiException, and when it fails
 * on the body or the status. The second group passes a ServicesApiException with a chosen error
 * code to BaseThrowableConsumer.accept. It then checks for the re-login dialog or toast, a started
 * LoginActivity, an EventBus post, and whether the caller's own handler also got the error.
 */
package bell.ai.cloud.english;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.exception.HttpException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import bell.ai.cloud.english.base.http.consumer.BaseThrowableConsumer;
import bell.ai.cloud.english.base.http.convert.JsonConvert;
import bell.ai.cloud.english.base.http.entity.BaseResponseJsonBean;
import bell.ai.cloud.english.base.http.exception.ServicesApiException;
import bell.ai.cloud.english.http.task.LoginTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.ui.activity.AboutActivity;
import bell.ai.cloud.english.ui.activity.LoginActivity;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the login jobs rest on: how JsonConvert reads the server's {code, message, data}
 * envelope, and how BaseThrowableConsumer handles an error code before the caller's own handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class HttpRulesTest {

    /**
     * The exact re-login prompt expected both in the dialog and in the toast.
     */
    private static final String RELOGIN = "您的账号在其他设备登录或登录信息已失效，请重新登录";

    // ------------------------------------------------------------------ JsonConvert

    @Test
    public void okEnvelopeGivesItsData() throws Throwable {
        // Code 0 unwraps "data" into the requested type: token "t1" and isNew 1.
        LoginTask.ResponseParams data = new JsonConvert<>(LoginTask.ResponseParams.class)
                .convertResponse(response(200, "{\"code\":0,\"message\":\"success\",\"data\":{\"token\":\"t1\",\"isNew\":1}}"));

        assertEquals("t1", data.getToken());
        assertEquals(1, data.getIsNew());
    }

    @Test
    public void okEnvelopeAskedForAsEnvelopeIsReturnedWhole() throws Throwable {
        // When the envelope type itself is requested, the whole envelope comes back, with the
        // numeric code 0 read as the string "0".
        BaseResponseJsonBean envelope = new JsonConvert<>(BaseResponseJsonBean.class)
                .convertResponse(response(200, "{\"code\":0,\"message\":\"success\",\"data\":null}"));

        assertEquals("0", envelope.getCode());
        assertEquals("success", envelope.getMessage());
    }

    @Test
    public void errorEnvelopeThrowsItsCodeAndMessage() throws Throwable {
        // Code 120101 is not 0, so conversion throws, keeping the code as a string and the
        // server's message.
        ServicesApiException e = apiError("{\"code\":120101,\"message\":\"验证码已过期\",\"data\":null}");

        assertEquals("120101", e.getErrorCode());
        assertEquals("验证码已过期", e.getMsg());
    }

    @Test
    public void errorEnvelopeWithoutMessageThrowsFixedText() throws Throwable {
        // An empty message is replaced by a fixed text meaning "unknown system error", while the
        // code 500 is kept.
        ServicesApiException e = apiError("{\"code\":500,\"message\":\"\",\"data\":null}");

        assertEquals("500", e.getErrorCode());
        assertEquals("未知系统错误", e.getMsg());
    }

    @Test(expected = JsonSyntaxException.class)
    public void malformedBodyFails() throws Throwable {
        // A non-JSON body fails in Gson with JsonSyntaxException rather than with an API
        // exception.
        new JsonConvert<>(LoginTask.ResponseParams.class).convertResponse(response(200, "<html>502 Bad Gateway</html>"));
    }

    @Test(expected = HttpException.class)
    public void non200StatusFailsWithoutReadingTheBody() throws Throwable {
        // Status 500 fails with HttpException even though the body is a valid success envelope.
        new JsonConvert<>(LoginTask.ResponseParams.class)
                .convertResponse(response(500, "{\"code\":0,\"message\":\"success\",\"data\":null}"));
    }

    // ------------------------------------------------------------------ BaseThrowableConsumer

    @Test
    public void loginExpiredOnAScreenAsksToLogInAgain() throws Exception {
        // The app starts offline and About is set up, so a screen is in front when the error
        // arrives.
        AppHost.setOnline(false);
        AppHost.start();
        Robolectric.buildActivity(AboutActivity.class).setup();
        List<Throwable> delegated = new ArrayList<>();

        // Code 110000 opens the re-login prompt on that screen, and the caller's handler is still
        // called once.
        new BaseThrowableConsumer(delegated::add).accept(new ServicesApiException("t", "x", "110000"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RELOGIN, ((TextView) dialog.findViewById(R.id.dialog_prompt_tv_message)).getText().toString());
        // LoginActivity is not started until the prompt's yes button is tapped.
        assertNull(nextStarted());
        dialog.findViewById(R.id.dialog_prompt_btn_yes).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, delegated.size());
    }

    @Test
    public void loginExpiredWithNoScreenToastsAndOpensLogin() throws Exception {
        // With the no-argument consumer and no screen set up, the same code shows a toast and
        // starts LoginActivity directly. The looper is idled so that posted work runs before the
        // checks.
        new BaseThrowableConsumer().accept(new ServicesApiException("t", "x", "110000"));
        ShadowLooper.idleMainLooper();

        assertEquals(RELOGIN, ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginExpiredOnTheLoginScreenIsLeftToTheCaller() throws Exception {
        // The app is started offline with no further screen opened. The checks then expect no
        // dialog, no toast and no new activity, only the caller's handler.
        AppHost.setOnline(false);
        AppHost.start();
        // Toasts left over from start() are reset so that the null check covers this call alone.
        ShadowToast.reset();
        List<Throwable> delegated = new ArrayList<>();

        new BaseThrowableConsumer(delegated::add).accept(new ServicesApiException("t", "x", "110000"));
        ShadowLooper.idleMainLooper();

        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertEquals(1, delegated.size());
    }

    @Test
    public void courseUpdateCodePostsNeedUpdateCourse() throws Exception {
        // Code 120405 posts a BaseCommand whose type is needUpdateCourse. EventBus's default
        // posting mode delivers it within accept(), so it is already recorded when the subscriber
        // is unregistered.
        Subscriber subscriber = new Subscriber();
        List<String> posted = subscriber.posted;
        EventBus.getDefault().register(subscriber);
        try {
            new BaseThrowableConsumer().accept(new ServicesApiException("t", "x", "120405"));
        } finally {
            // Unregistering in finally keeps this subscriber off the default bus for later tests.
            EventBus.getDefault().unregister(subscriber);
        }

        assertEquals(1, posted.size());
        assertEquals(BaseCommand.CommandType.needUpdateCourse.getValue(), posted.get(0));
    }

    @Test
    public void otherCodeGoesOnlyToTheCaller() throws Exception {
        List<Throwable> delegated = new ArrayList<>();
        // The exception's message is the second argument and its code the third. 120102 matches
        // none of the codes handled above.
        ServicesApiException error = new ServicesApiException("t", "验证码错误", "120102");

        new BaseThrowableConsumer(delegated::add).accept(error);
        ShadowLooper.idleMainLooper();

        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertEquals(1, delegated.size());
        // The caller gets the very instance that was passed in, not a wrapped copy.
        assertSame(error, delegated.get(0));
    }

    // ------------------------------------------------------------------ helpers

    public static class Subscriber {
        final List<String> posted = new ArrayList<>();

        @Subscribe
        public void on(BaseCommand command) {
            posted.add(command.getType());
        }
    }

    private static Response response(int status, String body) {
        // OkHttp's Response.Builder refuses to build without a request, protocol, code and
        // message, so each is set. Only the status and body change between tests.
        return new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/api/student/login").build())
                .protocol(Protocol.HTTP_1_1)
                .code(status)
                .message(status == 200 ? "OK" : "Error")
                .body(ResponseBody.create(MediaType.get("application/json; charset=utf-8"), body))
                .build();
    }

    /**
     * Converts a 200 response that should fail and returns the ServicesApiException it throws.
     */
    private static ServicesApiException apiError(String body) throws Throwable {
        try {
            new JsonConvert<>(LoginTask.ResponseParams.class).convertResponse(response(200, body));
        } catch (ServicesApiException e) {
            return e;
        }
        // Any other outcome fails the test. The return after fail() only satisfies the compiler.
        fail("no ServicesApiException");
        return null;
    }

    private static Intent nextStarted() {
        // Takes the next started activity's intent off the shadow application's queue, so each
        // call consumes one. It gives null when none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
