/*
 * Pushes commands from native code to the page in a HomeWebView. Each method builds a BaseCommand
 * from a CommandType value, sometimes with a payload, serializes it with GsonUtil.toJsonString and
 * hands the JSON to toJs. All methods read one static view reference set through setHomeWebView,
 * and each does nothing while that reference is null, so commands sent before registration are
 * dropped, not queued.
 */
package bell.ai.cloud.english.utils;

import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.js.entity.JSValue;
import bell.ai.cloud.english.js.entity.ResourceValue;
import bell.ai.cloud.english.view.HomeWebView;

public class CommandSendUtils {
    /**
     * Holds the latest view passed to setHomeWebView; passing null turns every send into a no-op.
     */
    private static HomeWebView mHomeWebView;

    public static void setHomeWebView(HomeWebView homeWebView) {
        mHomeWebView = homeWebView;
    }

    /**
     * The score is wrapped in a JSValue payload under checkSuccess. sendSpeechAssessGameResult
     * sends the same shape under gameCheckSuccess.
     */
    public static void sendSpeechAssessResult(float score) {
        if (mHomeWebView != null) {
            JSValue value = new JSValue(score);
            BaseCommand baseCommand = new BaseCommand(BaseCommand.CommandType.checkSuccess.getValue(), value);
            mHomeWebView.toJs(GsonUtil.toJsonString(baseCommand));
        }
    }
    public static void sendSpeechAssessGameResult(float score) {
        if (mHomeWebView != null) {
            JSValue value = new JSValue(score);
            BaseCommand baseCommand = new BaseCommand(BaseCommand.CommandType.gameCheckSuccess.getValue(), value);
            mHomeWebView.toJs(GsonUtil.toJsonString(baseCommand));
        }
    }
    /**
     * A failure carries no payload, only the checkFail command type.
     */
    public static void sendSpeechAssessResultFail() {
        if (mHomeWebView != null) {
            BaseCommand baseCommand = new BaseCommand(BaseCommand.CommandType.checkFail.getValue());
            mHomeWebView.toJs(GsonUtil.toJsonString(baseCommand));
        }
    }

    public static void sendSpeechAssessVolume(float volume) {
        if (mHomeWebView != null) {
            JSValue value = new JSValue(volume);
            BaseCommand baseCommand = new BaseCommand(BaseCommand.CommandType.sendVolume.getValue(), value);
            mHomeWebView.toJs(GsonUtil.toJsonString(baseCommand));
        }
    }

    public static void sendNext() {
        if (mHomeWebView != null) {
            BaseCommand baseCommand = new BaseCommand(BaseCommand.CommandType.next.getValue());
            mHomeWebView.toJs(GsonUtil.toJsonString(baseCommand));
        }
    }

    public static void sendVideoFinish() {
        if (mHomeWebView != null) {
            BaseCommand baseCommand = new BaseCommand(BaseCommand.CommandType.dialogVideoEnded.getValue());
            mHomeWebView.toJs(GsonUtil.toJsonString(baseCommand));
        }
    }

    /**
     * Uses the same API command type and the same body as sendResourceNameAudio, so the page can
     * tell the two apart only by the ResourceValue contents.
     */
    public static void sendResourcePath(ResourceValue object) {
        if (mHomeWebView != null) {
            BaseCommand baseCommand = new BaseCommand(BaseCommand.CommandType.API.getValue(), object);
            mHomeWebView.toJs(GsonUtil.toJsonString(baseCommand));
        }
    }

    public static void sendResourceNameAudio(ResourceValue object) {
        if (mHomeWebView != null) {
            BaseCommand baseCommand = new BaseCommand(BaseCommand.CommandType.API.getValue(), object);
            mHomeWebView.toJs(GsonUtil.toJsonString(baseCommand));
        }
    }

    /**
     * Paired with sendAppBackground, which sends deactivatedCurrentPage.
     */
    public static void sendAppForeground() {
        if (mHomeWebView != null) {
            BaseCommand baseCommand = new BaseCommand(BaseCommand.CommandType.activedCurrentPage.getValue());
            mHomeWebView.toJs(GsonUtil.toJsonString(baseCommand));
        }
    }

    public static void debugPrev() {
        if (mHomeWebView != null) {
            BaseCommand baseCommand = new BaseCommand(BaseCommand.CommandType.debug_prev.getValue());
            mHomeWebView.toJs(GsonUtil.toJsonString(baseCommand));
        }
    }

    public static void debugNext() {
        if (mHomeWebView != null) {
            BaseCommand baseCommand = new BaseCommand(BaseCommand.CommandType.debug_next.getValue());
            mHomeWebView.toJs(GsonUtil.toJsonString(baseCommand));
        }
    }

    public static void sendAppBackground() {
        if (mHomeWebView != null) {
            BaseCommand baseCommand = new BaseCommand(BaseCommand.CommandType.deactivatedCurrentPage.getValue());
            mHomeWebView.toJs(GsonUtil.toJsonString(baseCommand));
        }
    }
}
