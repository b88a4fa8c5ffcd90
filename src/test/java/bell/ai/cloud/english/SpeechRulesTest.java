package bell.ai.cloud.english;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

import bell.ai.cloud.english.module.singengine.WordConfig;

import static bell.ai.cloud.english.SpeechJobsTest.SERVICE;
import static bell.ai.cloud.english.SpeechJobsTest.pageMessages;
import static bell.ai.cloud.english.SpeechJobsTest.waitLog;
import static org.junit.Assert.assertEquals;

/**
 * The rules speech scoring rests on: how WordConfig reads the engine's results, which
 * texts the service scores as a sentence rather than a word, and how a game word is scored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class SpeechRulesTest {

    @Test
    public void wordConfigReadsTheOverallScore() throws JSONException {
        // real-time (feedback) result of a word, and the final result of a sentence
        assertEquals(86, WordConfig.getScoreFeedback(new JSONObject("{\"userId\":\"guest\",\"coreType\":\"en.word.score\","
                + "\"refText\":\"apple apple.\",\"eof\":0,\"result\":{\"overall\":86,\"details\":[]}}")));
        assertEquals(73, WordConfig.getResultScore(new JSONObject("{\"userId\":\"guest\",\"coreType\":\"en.sent.score\","
                + "\"refText\":\"I like apples.\",\"eof\":1,\"result\":{\"overall\":72.5,\"details\":[{\"char\":\"I\",\"score\":90},"
                + "{\"char\":\"like\",\"score\":70},{\"char\":\"apples\",\"score\":58}]}}")));
        assertEquals(72, WordConfig.getResultScore(new JSONObject("{\"eof\":1,\"result\":{\"overall\":72.4,\"details\":[]}}")));
        // no result, or no overall in it: 0
        assertEquals(0, WordConfig.getScoreFeedback(new JSONObject("{\"eof\":0}")));
        assertEquals(0, WordConfig.getResultScore(new JSONObject("{\"eof\":1,\"result\":{\"details\":[]}}")));
    }

    @Test
    public void textAndModeChooseTheScoring() throws IOException {
        Activity live = SpeechJobsTest.lesson("13800014101");
        SpeechJobsTest.connectService(live);
        waitLog(SERVICE, "SingEngine auth expire_at:", 1);

        word(live, "apple");
        sentence(live, "good morning", 1);
        sentence(live, "yes,no", 2);
        word(live, " apple ");

        // an empty text is refused before the engine
        AppHost.pageSays(live, "{\"type\":\"check_start\",\"data\":{\"word\":\"\"}}");
        waitLog(SERVICE, "startAssess##error.", 1);
        assertEquals(4, pageMessages("check_success").size());

        // a game word is scored at once too, but recording goes on until the page ends the game
        int stops = SpeechJobsTest.logged(SERVICE, "onRecordStop.");
        AppHost.pageSays(live, "{\"type\":\"game_check_start\",\"data\":{\"word\":\"apple\"}}");
        AppHost.waitFor(() -> pageMessages("game_check_success").size() == 1);
        assertEquals(stops, SpeechJobsTest.logged(SERVICE, "onRecordStop."));
        AppHost.pageSays(live, "{\"type\":\"game_check_end\"}");
        waitLog(SERVICE, "onRecordStop.", stops + 1);
    }

    /** A word is scored from the engine's real-time result, at once, and its session ends. */
    private static void word(Activity live, String text) {
        int scores = pageMessages("check_success").size();
        int ends = SpeechJobsTest.logged(SERVICE, "onEnd:[0]");
        AppHost.pageSays(live, "{\"type\":\"check_start\",\"data\":{\"word\":\"" + text + "\"}}");
        AppHost.waitFor(() -> pageMessages("check_success").size() == scores + 1);
        waitLog(SERVICE, "onEnd:[0]", ends + 1);
    }

    /** A sentence is scored only from the final result, when the page stops it. */
    private static void sentence(Activity live, String text, int sentences) {
        int scores = pageMessages("check_success").size();
        AppHost.pageSays(live, "{\"type\":\"check_start\",\"data\":{\"word\":\"" + text + "\"}}");
        waitLog(SERVICE, "句子测评", sentences);
        waitLog(SERVICE, "begin.", scores + 1);
        assertEquals(scores, pageMessages("check_success").size());
        AppHost.pageSays(live, "{\"type\":\"check_stop\"}");
        AppHost.waitFor(() -> pageMessages("check_success").size() == scores + 1);
        waitLog(SERVICE, "onEnd:[0]", scores + 1);
    }
}
