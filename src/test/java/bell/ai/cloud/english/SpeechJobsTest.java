package bell.ai.cloud.english;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bell.ai.cloud.english.service.SingSpeechAssessService;
import bell.ai.cloud.english.ui.activity.LiveActivity;

import static bell.ai.cloud.english.BackendApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Speech scoring in a lesson started from the app's start: the page's commands go
 * through LiveActivity to SingSpeechAssessService and the engine stand-in, the warrant comes from
 * the stand-in backend, and score and volume go back to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class SpeechJobsTest {

    static final String SERVICE = "SingSpeechAssessService";

    @Test
    public void scoreWord() throws IOException {
        int requests = server.warrantRequests().size();
        int warrants = server.warrants().size();
        Activity live = lesson("13800014001");
        connectService(live);
        waitLog(SERVICE, "SingEngine auth expire_at:", 1);

        // the warrant request the vendor's stand-in got, signed with the secret it handed out
        assertEquals(requests + 1, server.warrantRequests().size());
        JsonObject request = JsonParser.parseString(server.warrantRequests().get(requests)).getAsJsonObject();
        assertEquals("cloud-english-speech", request.get("appid").getAsString());
        assertEquals("guest", request.get("user_id").getAsString());
        assertEquals(warrants + 1, server.warrants().size());

        AppHost.pageSays(live, "{\"type\":\"check_start\",\"data\":{\"word\":\"apple\"}}");
        AppHost.waitFor(() -> !pageMessages("check_success").isEmpty());

        // the engine assessed nothing: score 0, and the word's session is stopped
        assertEquals("[check_success 0.0]", pageMessages("check_success").toString());
        waitLog(SERVICE, "onRecordStop.", 1);
    }

    @Test
    public void scoreSentenceAfterFiveSeconds() throws IOException {
        Activity live = lesson("13800014002");
        connectService(live);
        waitLog(SERVICE, "SingEngine auth expire_at:", 1);

        AppHost.pageSays(live, "{\"type\":\"check_start\",\"data\":{\"word\":\"I like apples\"}}");
        waitLog(SERVICE, "begin.", 1);
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertEquals(0, pageMessages("check_success").size());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AppHost.waitFor(() -> !pageMessages("check_success").isEmpty());

        assertEquals("[check_success 0.0]", pageMessages("check_success").toString());
    }

    @Test
    public void volumeRing() throws IOException {
        Activity live = lesson("13800014003");
        connectService(live);
        waitLog(SERVICE, "SingEngine auth expire_at:", 1);

        AppHost.lookAtScreen(); // the volume goes through ThrottleUtils
        AppHost.pageSays(live, "{\"type\":\"getMicrophoneVolume\"}");
        AppHost.waitFor(() -> !pageMessages("volume").isEmpty());
        AppHost.pageSays(live, "{\"type\":\"stopMicrophoneVolume\"}");
        waitLog(SERVICE, "onRecordStop.", 1);

        assertEquals("[volume 0.0]", pageMessages(null).toString());
    }

    /** The page asks for the volume ring while a sentence is being scored: the ring keeps recording past the sentence's 5 s. */
    @Test
    public void volumeRingOutlastsTheSentenceBeforeIt() throws IOException {
        Activity live = lesson("13800020203");
        connectService(live);
        waitLog(SERVICE, "SingEngine auth expire_at:", 1);
        AppHost.pageSays(live, "{\"type\":\"check_start\",\"data\":{\"word\":\"I like apples\"}}");
        waitLog(SERVICE, "begin.", 1);

        AppHost.lookAtScreen(); // the volume goes through ThrottleUtils
        AppHost.pageSays(live, "{\"type\":\"getMicrophoneVolume\"}");
        waitLog(SERVICE, "begin.", 2);
        int stops = logged(SERVICE, "onRecordStop.");
        ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
        AppHost.lookAtScreen(); // the engine calls back on its own thread
        assertEquals(stops, logged(SERVICE, "onRecordStop."));

        AppHost.pageSays(live, "{\"type\":\"stopMicrophoneVolume\"}");
        waitLog(SERVICE, "onRecordStop.", stops + 1);
    }

    @Test
    public void badSignatureIsRefusedAndScoringStaysRefused() throws IOException {
        int requests = server.warrantRequests().size();
        int warrants = server.warrants().size();
        Activity live = lesson("13800014004");
        // the vendor gives out a new secret after the app has fetched the user's config
        server.renewSpeechSecret();
        connectService(live);
        waitLog(SERVICE, "getWarrantId##error", 1);

        AppHost.pageSays(live, "{\"type\":\"check_start\",\"data\":{\"word\":\"apple\"}}");

        assertEquals(requests + 1, server.warrantRequests().size());
        assertEquals(warrants, server.warrants().size());
        waitLog(SERVICE, "startAssess##error.", 1);
        assertEquals("[]", pageMessages(null).toString());
    }

    @Test
    public void expiredWarrantIsRenewed() throws IOException {
        int warrants = server.warrants().size();
        Activity live = lesson("13800014005");
        server.expireNextWarrant();
        connectService(live);
        waitLog(SERVICE, "SingEngine auth expire_at:", 1);

        // the engine finds the warrant expired, asks for a new one and scores nothing this time
        AppHost.pageSays(live, "{\"type\":\"check_start\",\"data\":{\"word\":\"apple\"}}");
        waitLog(SERVICE, "SingEngine auth expire_at:", 2);
        assertEquals("[]", pageMessages(null).toString());
        List<Long> expiries = new ArrayList<>(server.warrants().values()).subList(warrants, warrants + 2);
        long now = System.currentTimeMillis() / 1000;
        assertTrue(expiries.get(0) <= now && expiries.get(1) > now);

        AppHost.pageSays(live, "{\"type\":\"check_start\",\"data\":{\"word\":\"apple\"}}");
        AppHost.waitFor(() -> !pageMessages("check_success").isEmpty());
        assertEquals("[check_success 0.0]", pageMessages("check_success").toString());
    }

    // ------------------------------------------------------------------ host's part

    /** Opens lesson 1001 from the app's start (LiveActivity has bound the speech service). */
    static Activity lesson(String phone) throws IOException {
        AppHost.setOnline(true);
        return AppHost.openLesson(phone, 1001);
    }

    /**
     * The system creates the service LiveActivity bound (BIND_AUTO_CREATE) and connects it
     * (Robolectric only records the bind); returns once the engine is created.
     */
    static SingSpeechAssessService connectService(Activity live) {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.waitFor(() -> shadowOf(app).getBoundServiceConnections().contains(live));
        Intent intent = new Intent(app, SingSpeechAssessService.class);
        SingSpeechAssessService service = Robolectric.buildService(SingSpeechAssessService.class, intent).create().get();
        ((LiveActivity) live).onServiceConnected(new ComponentName(app, SingSpeechAssessService.class), service.onBind(intent));
        waitLog(SERVICE, "onReady.", 1);
        return service;
    }

    /** Waits until the tag has logged a message starting with the prefix the given number of times. */
    static void waitLog(String tag, String prefix, int times) {
        AppHost.waitFor(() -> logged(tag, prefix) >= times);
    }

    /** How many messages starting with the prefix the tag has logged. */
    static int logged(String tag, String prefix) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    /** The speech messages sent to the page (javascript:onNativeMessage('json')) of this type (null: all), as "type value". */
    static List<String> pageMessages(String type) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LiveActivity")) {
            if (item.msg.startsWith("toWeb:javascript:onNativeMessage('")) {
                String json = item.msg.substring("toWeb:javascript:onNativeMessage('".length(), item.msg.length() - 2);
                JsonObject message = JsonParser.parseString(json).getAsJsonObject();
                String t = message.get("type").getAsString();
                if (t.matches("check_success|game_check_success|check_fail|volume") && (type == null || type.equals(t))) {
                    messages.add(t + (message.has("data") ? " " + message.getAsJsonObject("data").get("value") : ""));
                }
            }
        }
        return messages;
    }
}
