/*
 * Runs two repeating timers on the handler's message queue: one started when the network drops,
 * one when the app starts without a network. Public methods only post a message, so every state
 * change happens later on the handler's looper thread, in the order posted. Each start message
 * cancels its own pending loop message before scheduling the next one, so at most one loop message
 * of each kind is queued. Each loop message re-posts itself, and the network-available message
 * cancels both loops.
 */
package bell.ai.cloud.english.module.picturebook.audiotips;

import android.os.Handler;
import android.os.Message;

/**
 * App音效提示
 */
public class AppAudioTips extends Handler {
    private static final String TAG = AppAudioTips.class.getSimpleName();

    private static final int PER_SECOND = 1000;//(每秒1000毫秒)
    private static final int TIMEOUT_NETWORK_DISCONNECT = 12 * PER_SECOND;//(网络断开响铃、语音间隔)
    private static final int INTERVAL_STARTUP_NETWORK_OFF = 15 * PER_SECOND;//(响铃、语音间隔)

    private static final int MSG_NETWORK_AVAILABLE = 1001;
    private static final int MSG_NETWORK_DISCONNECT = 1002;
    private static final int MSG_NETWORK_DISCONNECT_LOOP = 1003;
    private static final int MSG_STARTUP_NETWORK_OFF = 1004;
    private static final int MSG_STARTUP_NETWORK_OFF_LOOP = 1005;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Network back: cancels both loops, including the startup one.
            case MSG_NETWORK_AVAILABLE:
                removeMessages(MSG_NETWORK_DISCONNECT_LOOP);
                removeMessages(MSG_STARTUP_NETWORK_OFF_LOOP);
                break;
            case MSG_NETWORK_DISCONNECT:
                removeMessages(MSG_NETWORK_DISCONNECT_LOOP);
                // Example: started at 0 s, the loop message fires at 12 s, 24 s, 36 s and so on
                // until it is cancelled.
                sendEmptyMessageDelayed(MSG_NETWORK_DISCONNECT_LOOP, TIMEOUT_NETWORK_DISCONNECT);
                break;
            case MSG_NETWORK_DISCONNECT_LOOP:
                sendEmptyMessageDelayed(MSG_NETWORK_DISCONNECT_LOOP, TIMEOUT_NETWORK_DISCONNECT);
                break;
            case MSG_STARTUP_NETWORK_OFF:
                removeMessages(MSG_STARTUP_NETWORK_OFF_LOOP);
                sendEmptyMessageDelayed(MSG_STARTUP_NETWORK_OFF_LOOP, INTERVAL_STARTUP_NETWORK_OFF);
                break;
            case MSG_STARTUP_NETWORK_OFF_LOOP:
                sendEmptyMessageDelayed(MSG_STARTUP_NETWORK_OFF_LOOP, INTERVAL_STARTUP_NETWORK_OFF);
                break;
            default:
                break;
        }
    }

    /**
     * 启动，没网络，循环提示
     */
    public void startNoNetTips() {
        sendEmptyMessage(MSG_STARTUP_NETWORK_OFF);
    }


    /**
     * 网络，断开，循环提示
     */
    public void startNetDisconnectTips() {
        sendEmptyMessage(MSG_NETWORK_DISCONNECT);
    }

    /**
     * 停止网络断开，循环提示
     * 网络可用
     */
    public void stopNetDisconnectTips() {
        sendEmptyMessage(MSG_NETWORK_AVAILABLE);
    }
}
