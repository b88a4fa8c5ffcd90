package bell.ai.cloud.english.js;

import android.webkit.JavascriptInterface;

import bell.ai.cloud.english.utils.GsonUtil;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class AndroidToJsInterface {
    public final String TAG = getClass().getSimpleName();

    @JavascriptInterface
    public void todo(String value) {
        // Empty input returns before parsing, so nothing is posted or logged.
        if (StringUtils.isEmpty(value)) return;
        BaseCommand command = GsonUtil.fromJson(value, BaseCommand.class);
        EventBus.getDefault().post(command);
        Logger.i(TAG, "todo:" + value);
    }

}
