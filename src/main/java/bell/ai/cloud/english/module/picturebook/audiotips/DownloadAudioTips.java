/*
 * Drives two independent repeating tips during downloads, one for the app package and one for
 * resources, each firing every 15 seconds on the handler's queue. A start message cancels any
 * pending loop message of its kind and schedules the first one after 15 seconds. Each loop message
 * calls DeviceUtil.makeRandom with the length of its tip array and re-posts itself, and end or
 * error messages cancel the loop. The resource loop also keeps isForeground, updated from arg1,
 * and skips the call while it is false.
 */
package bell.ai.cloud.english.module.picturebook.audiotips;

import android.os.Handler;
import android.os.Message;

import bell.ai.cloud.english.module.picturebook.utils.SysAudioConstant;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.Logger;

/**
 * 下载音效提示
 */
public class DownloadAudioTips extends Handler {
    private static final String TAG = DownloadAudioTips.class.getSimpleName();

    private static final int PER_SECOND = 1000;//(每秒1000毫秒)
    private static final int INTERVAL_DOWNLOADING = 15 *PER_SECOND;//(响铃间隔)

    private static final int MSG_APK_DOWNLOAD_START = 1;
    private static final int MSG_APK_DOWNLOAD_END = 2;
    private static final int MSG_APK_DOWNLOAD_ERROR = 3;
    private static final int MSG_APK_DOWNLOADING_TIPS_LOOP = 4;

    private static final int MSG_RES_DOWNLOAD_START = 101;
    private static final int MSG_RES_DOWNLOADING = 102;
    private static final int MSG_RES_DOWNLOAD_END = 103;
    private static final int MSG_RES_DOWNLOAD_ERROR = 104;
    private static final int MSG_RES_DOWNLOADING_TIPS_LOOP = 105;

    /**
     * Read and written only inside handleMessage, so only on the handler's thread; the APK loop
     * does not look at it.
     */
    private boolean isForeground = false;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_APK_DOWNLOAD_START:
                removeMessages(MSG_APK_DOWNLOADING_TIPS_LOOP);
                sendEmptyMessageDelayed(MSG_APK_DOWNLOADING_TIPS_LOOP, INTERVAL_DOWNLOADING);
                break;
            case MSG_APK_DOWNLOADING_TIPS_LOOP:
                DeviceUtil.makeRandom(SysAudioConstant.SYS_APK_DOWNLOAD_TIPS.length);
                sendEmptyMessageDelayed(MSG_APK_DOWNLOADING_TIPS_LOOP, INTERVAL_DOWNLOADING);
                break;
            case MSG_APK_DOWNLOAD_END:
            case MSG_APK_DOWNLOAD_ERROR:
                removeMessages(MSG_APK_DOWNLOADING_TIPS_LOOP);
                break;
            case MSG_RES_DOWNLOAD_START:
                isForeground = (msg.arg1 == 1);
                removeMessages(MSG_RES_DOWNLOADING_TIPS_LOOP);
                sendEmptyMessageDelayed(MSG_RES_DOWNLOADING_TIPS_LOOP, INTERVAL_DOWNLOADING);
                break;
            case MSG_RES_DOWNLOADING_TIPS_LOOP:
                Logger.d(TAG, "MSG_RES_DOWNLOADING_TIPS_LOOP-isForeground=" + isForeground);
                // Example: with startDownloadResTips(false) at 0 s and
                // updateDownloadResState(true) at 20 s, the tick at 15 s only logs and re-posts,
                // and the tick at 30 s makes the call.
                if (isForeground) {
                    DeviceUtil.makeRandom(SysAudioConstant.SYS_RES_DOWNLOAD_TIPS.length);
                }
                sendEmptyMessageDelayed(MSG_RES_DOWNLOADING_TIPS_LOOP, INTERVAL_DOWNLOADING);
                break;
            case MSG_RES_DOWNLOADING:
                // Only updates the flag; the pending loop keeps its schedule.
                isForeground = (msg.arg1 == 1);
                break;
            case MSG_RES_DOWNLOAD_END:
            case MSG_RES_DOWNLOAD_ERROR:
                removeMessages(MSG_RES_DOWNLOADING_TIPS_LOOP);
                break;
            default:
                break;
        }
    }

    /**
     * 下载，apk，开始循环提示
     */
    public void startDownloadApkTips() {
        sendEmptyMessage(MSG_APK_DOWNLOAD_START);
    }

    /**
     * 下载，apk，结束提示
     */
    public void stopDownloadApkTips() {
        sendEmptyMessage(MSG_APK_DOWNLOAD_END);
    }

    /**
     * 下载，资源，开始循环提示
     */
    public void startDownloadResTips(boolean foreground) {
        sendMsg(MSG_RES_DOWNLOAD_START, foreground);
    }

    /**
     * 下载，资源，更新状态
     */
    public void updateDownloadResState(boolean foreground) {
        sendMsg(MSG_RES_DOWNLOADING, foreground);
    }

    /**
     * 下载，资源，结束提示
     */
    public void stopDownloadResTips() {
        sendMsg(MSG_RES_DOWNLOAD_END, true);
    }

    /**
     * Encodes the flag as arg1 = 1 or 0, which the START and DOWNLOADING cases decode with arg1 ==
     * 1; the END case does not read it.
     */
    private void sendMsg(int msgWhat, boolean foreground) {
        Message message = new Message();
        message.what = msgWhat;
        message.arg1 = foreground ? 1 : 0;
        sendMessage(message);
    }
}
