/*
 * Throttles three kinds of tips with one flag each. A call that finds its flag open closes it and
 * posts a runnable that reopens it after a fixed delay, so any later call within that window
 * returns early.
 */
package bell.ai.cloud.english.module.picturebook.audiotips;

import android.os.Handler;

import com.dravaren.basesdk.common.utils.LogUtils;

public class BookPredictTips extends Handler {
    private static final String TAG = BookPredictTips.class.getSimpleName();

    private boolean actionFlag = true;
    private boolean actionProhibitFlag = true;
    private boolean actionResourceFlag = true;

    /**
     * 出现绘本，是否启动提示
     *
     * @param predict
     */
    public void actionBookPredict(String predict) {
        if (null == predict) {
            return;
        }
        // Only the exact string "book" is throttled; null returns above and any other value is
        // ignored. Example: with calls at 0 s and 5 s, the second returns early; from 9 s on, a
        // call passes again.
        if (predict.equals("book")) {
            if (!actionFlag) {
                return;
            }
            LogUtils.d(TAG, "action tips book");
            actionFlag = false;
            postDelayed(() -> actionFlag = true, 9000);
        }
    }

    public void actionProhibitTips(String prohibit) {
        if(!actionProhibitFlag){
            return;
        }
        actionProhibitFlag = false;
        postDelayed(() -> actionProhibitFlag = true, 6000);
    }

    public void actionResourceTips(String prohibit) {
        if(!actionResourceFlag){
            return;
        }
        actionResourceFlag = false;
        postDelayed(() -> actionResourceFlag = true, 7000);
    }

    public boolean getActionResourceFlag() {
        return actionResourceFlag;
    }

    public boolean getActionProhibitFlag() {
        return actionProhibitFlag;
    }
}
