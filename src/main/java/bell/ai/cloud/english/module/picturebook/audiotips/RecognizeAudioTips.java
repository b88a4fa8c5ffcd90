/*
 * Schedules two reminder chains on the handler's queue, one for showing a cover and one for
 * turning a page, with 30 seconds between ticks. A start message zeroes its counter and schedules
 * the first tick. A tick that finds its counter under the maximum re-posts the next tick, calls
 * DeviceUtil.makeRandom with its tip array length and bumps the counter; a tick that does not find
 * it under the maximum ends the chain. Reset messages restart the 30 second wait without touching
 * the counter, while the stop methods cancel pending ticks directly on the calling thread.
 */
package bell.ai.cloud.english.module.picturebook.audiotips;

import android.os.Handler;
import android.os.Message;

import bell.ai.cloud.english.module.picturebook.utils.SysAudioConstant;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.Logger;

import com.dravaren.offlinefinger.network.base.HttpErrCode;

/**
 * 语音识别音效提示
 */
public class RecognizeAudioTips extends Handler {
    private static final String TAG = RecognizeAudioTips.class.getSimpleName();

    private static final int PER_SECOND = 1000;//(每秒1000毫秒)
    private static final int SHOWCOVER_TIPS_INTERVAL = 30 * PER_SECOND;//(响铃、语音间隔)
    private static final int PAGETURN_TIPS_INTERVAL = 30 * PER_SECOND;//(响铃、语音间隔)
    private static final int SHOWCOVER_TIPS_MAX_COUNT = 5;
    private static final int PAGETURN_TIPS_MAX_COUNT = -1;
    private static final int INTERVAL_ACTION_RECOGNIZE_ERR = 15 * PER_SECOND;

    private static final int MSG_SHOWCOVER_TIPS_START = 10;
    private static final int MSG_SHOWCOVER_TIPS_STOP = 11;
    private static final int MSG_SHOWCOVER_TIPS = 12;
    private static final int MSG_SHOWCOVER_TIPS_RESET = 13;
    private static final int MSG_SHOWCOVER_TIPS_RESET_STOP = 14;

    private static final int MSG_PAGETURN_TIPS_START = 110;
    private static final int MSG_PAGETURN_TIPS_STOP = 111;
    private static final int MSG_PAGETURN_TIPS = 112;
    private static final int MSG_PAGETURN_TIPS_RESET = 113;
    private static final int MSG_PAGETURN_TIPS_RESET_STOP = 114;

    private int mShowCoverTipsCount = 0;
    private int mPageTurnTipsCount = 0;
    private long lastActionRecognizeErrTick = 0L;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_SHOWCOVER_TIPS_START:
                mShowCoverTipsCount = 0;
                removeMessages(MSG_SHOWCOVER_TIPS);
                sendEmptyMessageDelayed(MSG_SHOWCOVER_TIPS, SHOWCOVER_TIPS_INTERVAL);
                break;
            case MSG_SHOWCOVER_TIPS:
                Logger.i(TAG, "MSG_SHOWCOVER_TIPS-count=" + mShowCoverTipsCount);
                // Example: started at 0 s, the tip plays at 30, 60, 90, 120 and 150 s, raising the
                // count to 5; the tick at 180 s fails the check, posts nothing, and the chain
                // ends.
                if (mShowCoverTipsCount < SHOWCOVER_TIPS_MAX_COUNT) {
                    playShowCoverTips();
                    mShowCoverTipsCount++;
                }
                break;
            case MSG_SHOWCOVER_TIPS_RESET:
                // Also removes any start message still queued behind this reset, so that start
                // never zeroes the count.
                removeMessages(MSG_SHOWCOVER_TIPS_START);
                removeMessages(MSG_SHOWCOVER_TIPS);
                sendEmptyMessageDelayed(MSG_SHOWCOVER_TIPS, SHOWCOVER_TIPS_INTERVAL);
                break;
            case MSG_PAGETURN_TIPS_START:
                mPageTurnTipsCount = 0;
                removeMessages(MSG_PAGETURN_TIPS);
                sendEmptyMessageDelayed(MSG_PAGETURN_TIPS, PAGETURN_TIPS_INTERVAL);
                break;
            case MSG_PAGETURN_TIPS:
                Logger.i(TAG, "MSG_PAGETURN_TIPS-count=" + mPageTurnTipsCount);
                if (mPageTurnTipsCount < PAGETURN_TIPS_MAX_COUNT) {
                    playPageTurnTips();
                    mPageTurnTipsCount++;
                }
                break;
            case MSG_PAGETURN_TIPS_RESET:
                removeMessages(MSG_PAGETURN_TIPS_START);
                removeMessages(MSG_PAGETURN_TIPS);
                sendEmptyMessageDelayed(MSG_PAGETURN_TIPS, PAGETURN_TIPS_INTERVAL);
                break;
            default:
                break;
        }
    }

    /**
     * 播放提示，下一页封面
     */
    private void playShowCoverTips() {
        // Schedules the next tick before making the call, so the chain continues every 30 s while
        // the count stays under the maximum.
        sendEmptyMessageDelayed(MSG_SHOWCOVER_TIPS, SHOWCOVER_TIPS_INTERVAL);
        DeviceUtil.makeRandom(SysAudioConstant.SYS_BR_SHOWCOVER_TIPS.length);
    }

    /**
     * 播放提示，翻页
     */
    private void playPageTurnTips() {
        sendEmptyMessageDelayed(MSG_PAGETURN_TIPS, PAGETURN_TIPS_INTERVAL);
        DeviceUtil.makeRandom(SysAudioConstant.SYS_BR_PAGETURN_TIPS.length);
    }

    /**
     * 开始，下一页封面，提示
     */
    public void startShowCoverTips() {
        sendEmptyMessage(MSG_SHOWCOVER_TIPS_START);
    }

    /**
     * 停止，下一页封面，提示
     */
    public void stopShowCoverTips() {
        // Runs on the caller's thread rather than through the queue, and only cancels ticks; a
        // reset message still queued will schedule a new tick.
        mShowCoverTipsCount = 0;
        removeMessages(MSG_SHOWCOVER_TIPS);
    }

    /**
     * 开始，翻页，提示
     */
    public void startPageTurnTips() {
        sendEmptyMessage(MSG_PAGETURN_TIPS_START);
    }

    /**
     * 停止，翻页，提示
     */
    public void stopPageTurnTips() {
        mPageTurnTipsCount = 0;
        removeMessages(MSG_PAGETURN_TIPS);
    }

    /**
     * 停止，所有，提示
     */
    public void stopAllTips() {
        stopPageTurnTips();
        stopShowCoverTips();
    }

    /**
     * true zeroes both counters and cancels ticks; false keeps both counters and also cancels
     * queued reset messages, so a later reset resumes counting where it stopped.
     */
    public void stopAllTips(boolean isResetCount) {
        if (isResetCount) {
            stopShowCoverTips();
            stopPageTurnTips();
        } else {
            stopResetShowCoverTips();
            stopResetPageTurnTips();
        }
    }

    public void stopResetShowCoverTips() {
        removeMessages(MSG_SHOWCOVER_TIPS_RESET);
        removeMessages(MSG_SHOWCOVER_TIPS);
    }

    public void stopResetPageTurnTips() {
        removeMessages(MSG_PAGETURN_TIPS_RESET);
        removeMessages(MSG_PAGETURN_TIPS);
    }

    /**
     * 重置，所有，提示，计时、次数 重置
     */
    public void resetAllTips() {
        resetShowCoverTips();
        resetPageTurnTips();
    }

    /**
     * 重置，下一页封面，提示，计时、次数 重置
     */
    public void resetShowCoverTips() {
        sendEmptyMessage(MSG_SHOWCOVER_TIPS_RESET);
    }

    /**
     * 重置，翻页，提示，计时、次数 重置
     */
    public void resetPageTurnTips() {
        sendEmptyMessage(MSG_PAGETURN_TIPS_RESET);
    }

    public boolean netErrorTips(int code, String msg) {
        Logger.w(TAG, "code=" + code + ", msg=" + msg);
        // Stops both chains with counters zeroed before classifying the code, so any network error
        // reported here ends the tips.
        stopAllTips(true);
        return actionNetErrTips(code, msg);
    }

    public boolean actionNetErrTips(int code, String msg) {
        // Returns true only when the code is neither the timeout code, nor CODE_ERR_BASE, nor any
        // code that HttpErrCode.isHttpErr accepts.
        return ((code != HttpErrCode.CODE_TIMEOUT_EXCEPTION) && (code != HttpErrCode.CODE_ERR_BASE) && !HttpErrCode.isHttpErr(code));
    }
}
