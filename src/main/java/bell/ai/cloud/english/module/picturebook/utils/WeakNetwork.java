/*
 * Classifies each network request by its elapsed time and plays a spoken tip through VTAudioCtrl.
 * checkWeakNetwork numbers the requests and records those taking 2.5 to 5 seconds, reporting
 * instability once four of them are consecutive; 5 to 8 seconds means low, and anything longer
 * means timeout. The static weakNetAudioLastTime is shared by every instance and by
 * playNetTimeOutAudio, so any tip played blocks the throttled tips for 13 seconds.
 */
package bell.ai.cloud.english.module.picturebook.utils;

import android.content.Context;

import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;

import java.util.ArrayList;

public class WeakNetwork {

    private static final String TAG = WeakNetwork.class.getSimpleName();
    public static final int NETWORK_UNSTABLE = 1;
    public static final int NETWORK_LOW = 2;
    public static final int NETWORK_TIMEOUT = 3;
    public static final int NETWORK_LOWDATA = 4;
    public static final int NETWORK_NORMAL = 5;
    public static final int NETWORK_TIMEOUT_NO_PLAY_VIDEO = 19;

    public static final long INTERVAL_TIPS = 13 * 1000;
    /**
     * Being static, this one timestamp throttles the tips of all instances; starting at 0 lets the
     * first tip through.
     */
    public static long weakNetAudioLastTime = 0;

    private Context context;
    private int netUnstableTimes = 0;
    private long requestNetTimes = 0;
    private int status;
    /**
     * Request numbers of recent slow requests, at most four at a time.
     */
    private ArrayList<Long> unstableNetNums;

    public WeakNetwork(Context context) {
        this.context = context;
        this.netUnstableTimes = 0;
        this.requestNetTimes = 0;
        this.unstableNetNums = new ArrayList<>();
    }

    public int checkWeakNetwork(long elapsedTime) {
        status = NETWORK_NORMAL;
        requestNetTimes++;
        // The bounds are inclusive: 2,500 ms is normal, while 2,501 ms falls into the slow range.
        if (elapsedTime <= 2500) {
            status = NETWORK_NORMAL;
        } else if (elapsedTime <= 5000) {
            if (null == unstableNetNums) {
                unstableNetNums = new ArrayList<>();
            }
            unstableNetNums.add(requestNetTimes);
            // four slow requests in a row mark the network as unstable
            if (unstableNetNums.size() == 4) {
                // The first and fourth request numbers differ by exactly 3 only when the four are
                // consecutive. For example, 5, 6, 7, 8 give 3 and report unstable. But 2, 3, 5, 6
                // give 4, so the oldest is dropped and 3, 5, 6 wait for a fourth.
                if (unstableNetNums.get(3) - unstableNetNums.get(0) == 3) {
                    unstableNetNums.clear();
                    requestNetTimes = 0;
                    status = NETWORK_UNSTABLE;
                } else {
                    unstableNetNums.remove(0);
                    status = NETWORK_NORMAL;
                }
            } else {
                status = NETWORK_NORMAL;
            }
        } else if (elapsedTime <= 8000) {
            // A low or timeout result also empties the window and restarts the count, so slow
            // requests on either side are never joined into one run.
            unstableNetNums.clear();
            requestNetTimes = 0;
            status = NETWORK_LOW;
        } else {
            unstableNetNums.clear();
            requestNetTimes = 0;
            status = NETWORK_TIMEOUT;
        }
        // This must run before the return, because playOver8sAudio can replace NETWORK_TIMEOUT
        // with NETWORK_TIMEOUT_NO_PLAY_VIDEO.
        actionWeakNetTips(status);
        LogUtils.d(TAG, "elapsedTime: " + elapsedTime + "\tnetStatus: " + status);
        return status;
    }

    private void actionWeakNetTips(int netStatus) {
        switch (netStatus) {
            case NETWORK_UNSTABLE: {
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_NETWORK_UNSTABLE);
                break;
            }
            case NETWORK_LOW: {
                playTimeOutAudio();
                break;
            }
            case NETWORK_TIMEOUT: {
                playOver8sAudio();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Stops every playing audio before the tip, limited only by the 13-second throttle.
     */
    private void playTimeOutAudio() {
        if (TimeUtils.isExceedTime(weakNetAudioLastTime, INTERVAL_TIPS)) {
            weakNetAudioLastTime = System.currentTimeMillis();
            VTAudioCtrl.getInstance().stopAllAudios();
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_NETWORK_TIMEOUT);
        }
    }

    /**
     * Plays only when VTAudioCtrl reports isAllStopButBgm and 13 seconds have passed. Otherwise it
     * sets the status that checkWeakNetwork returns to NETWORK_TIMEOUT_NO_PLAY_VIDEO.
     */
    private void playOver8sAudio () {
        if (VTAudioCtrl.getInstance().isAllStopButBgm() && TimeUtils.isExceedTime(weakNetAudioLastTime, INTERVAL_TIPS)) {
            weakNetAudioLastTime = System.currentTimeMillis();
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_NETWORK_TIMEOUT);
            status = NETWORK_TIMEOUT;
        } else {
            status = NETWORK_TIMEOUT_NO_PLAY_VIDEO;
        }
    }

    /**
     * Static page-timeout tip with the same two conditions and the same shared timestamp; it
     * returns whether the tip played.
     */
    public static boolean playNetTimeOutAudio() {
        if (VTAudioCtrl.getInstance().isAllStopButBgm() && TimeUtils.isExceedTime(weakNetAudioLastTime, WeakNetwork.INTERVAL_TIPS)) {
            weakNetAudioLastTime = System.currentTimeMillis();
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_HTTPERROR_NPAGETIMEOUT);
            return true;
        } else {
            return false;
        }
    }
}
