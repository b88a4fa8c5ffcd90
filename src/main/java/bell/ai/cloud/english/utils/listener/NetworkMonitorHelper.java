/*
 * Keeps one process-wide receiver for connectivity broadcasts. It records whether a network is up
 * and its ConnectivityManager type, and tells registered callbacks when the network connects or
 * drops. It also keeps the first connected type as a baseline and flags when a later connection
 * has another type. isShow4GWarnDialog combines that flag with setShowDialogStatus to decide
 * whether a mobile-data warning is due. initialize must run before callbacks can be added, and
 * destroy unregisters and drops them.
 */
package bell.ai.cloud.english.utils.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * description：网络监听管理类
 */
public class NetworkMonitorHelper extends BroadcastReceiver {

    private static final String TAG = NetworkMonitorHelper.class.getSimpleName();

    private Context mContext;
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    private List<NetworkStateCallback> networkStateCallbacks;
    private boolean networkConnected;

    private boolean isShowDialog;
    private boolean hasChangeNetwork;

    /**
     * Stays -1 until the first connection and is reset to the current type by setShowDialogStatus.
     */
    private int initConnectType = -1;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Only CONNECTIVITY_ACTION is acted on here; the Wi-Fi actions also in the filter pass
        // through with no effect.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, or one not yet connected, counts as a disconnect and is reported
            // with type -1.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                connectType = -1;
                executeCallback(2, connectType, -1, -1, null);
                networkConnected = false;
            } else {
                networkConnected = true;
                connectType = activeNetworkInfo.getType();
                executeCallback(1, connectType, -1, -1, null);
                // The first connected type becomes the baseline. Any later connection of another
                // type sets hasChangeNetwork, which stays true until setShowDialogStatus.
                // Disconnects leave both values untouched.
                if (initConnectType == -1) {
                    initConnectType = connectType;
                }
                if (initConnectType != connectType) {
                    hasChangeNetwork = true;
                }
            }

        }

    }

    private static final int LEVEL = 4;


    private NetworkMonitorHelper() {
    }

    private static class SingletonHolder {
        private static final NetworkMonitorHelper instance = new NetworkMonitorHelper();
    }

    public static NetworkMonitorHelper getInstance() {
        return SingletonHolder.instance;
    }


    public interface NetworkStateCallback {
        /**
         * 网络连接上
         *
         * @param networkType 网络类型 (ConnectivityManager 的网络类型)
         */
        void onNetworkConnect(int networkType);

        /**
         * 网络连接断开
         *
         * @param networkType -1 表示未连接
         */
        void onNetworkDisconnect(int networkType);

        /**
         * wifi密码错误
         */
        void onWifiConnectPasswordError();

        /**
         * 通知有扫描结果
         */
        void onWifiScanResultAvailable();

        /**
         * wifi信号强度变化
         *
         * @param rssiLevel wifi信号强度
         */
        void onWiFiRssiLevel(int rssiLevel);

        /**
         * wifi状态跟随系统变化，与是否连接无关
         *
         * @param wifiState WifiManager.WIFI_STATE_DISABLING
         */
        void onWifiState(int wifiState);

        /**
         * 实时监听与手机已连接wifi连接状态
         *
         * @param state networkInfo.getState()
         */
        void onWifiConnectState(NetworkInfo.State state);
    }

    /**
     * 初始化
     *
     * @param context 上下文对象
     */
    public void initialize(Context context) {
        if (context == null) {
            Log.e(TAG, "register##context is null!!!");
            return;
        }
        this.mContext = context.getApplicationContext();
        // A new list is made on each call, so callbacks added before a repeated initialize are
        // lost.
        networkStateCallbacks = new ArrayList<>();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // registerIntent is cleared only by destroy, so this block runs only
        // while it is still null.
        if (registerIntent == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerIntent = mContext.registerReceiver(this, intentFilter);
        }

    }

    public void addNetworkStateCallback(NetworkStateCallback networkStateCallback) {
        if (networkStateCallbacks == null) return;
        networkStateCallbacks.add(networkStateCallback);

    }


    public boolean isNetworkConnected() {
        return networkConnected;
    }

    public int getConnectType() {
        return connectType;
    }

    private Intent registerIntent;
    private int connectType;


    public int getInitConnectType() {
        return initConnectType;
    }

    /**
     * Marks the warning as shown and makes the current type the new baseline, so only a change to
     * another type and back to mobile can raise the warning again.
     */
    public void setShowDialogStatus() {
        this.isShowDialog = true;
        this.hasChangeNetwork = false;
        this.initConnectType = getConnectType();
    }

    /**
     * 是否需要弹出4G网络变化警告框
     *
     * @return true 弹出, false 不弹出
     */
    public boolean isShow4GWarnDialog() {
        // Type 0 is ConnectivityManager.TYPE_MOBILE. This returns true on mobile if no dialog was
        // shown yet or the type changed since the baseline. Example: Wi-Fi (1) first sets the
        // baseline to 1, then switching to mobile sets hasChangeNetwork, so this returns true.
        // After setShowDialogStatus the baseline is 0, and it returns false until Wi-Fi and then
        // mobile connect again.
        return (getConnectType() == 0 && this.hasChangeNetwork) || (!isShowDialog && getConnectType() == 0);
    }


    /**
     * 销毁对象
     */
    public void destroy() {
        // Clearing registerIntent lets a later initialize register again, while networkConnected,
        // connectType and the baseline keep their last values.
        if (mContext != null) {
            Log.e(TAG, "unRegister!");
            mContext.unregisterReceiver(this);
            mContext = null;
            registerIntent = null;
        }

        if (networkStateCallbacks != null) {
            networkStateCallbacks.clear();
            networkStateCallbacks = null;
        }

        connectivityManager = null;
        wifiManager = null;

    }

    /**
     * 移除回调接口
     *
     * @param networkStateCallback 回调对象
     */
    public void removeCallback(NetworkStateCallback networkStateCallback) {
        if (networkStateCallback == null || networkStateCallbacks == null) return;
        networkStateCallbacks.remove(networkStateCallback);
    }

    /**
     * Codes 1 and 2 take the type in connected; codes 3 to 7 pick the Wi-Fi callbacks and read
     * only their matching argument, ignoring the rest.
     */
    private void executeCallback(int executeType, int connected, int rssiLevel, int wifiState, NetworkInfo.State wifiConnectState) {
        if (networkStateCallbacks == null || networkStateCallbacks.isEmpty()) return;
        for (NetworkStateCallback callback : networkStateCallbacks) {
            switch (executeType) {
                case 1:
                    callback.onNetworkConnect(connected);
                    break;

                case 2:
                    callback.onNetworkDisconnect(connected);
                    break;

                case 3:
                    callback.onWifiState(wifiState);
                    break;

                case 4:
                    callback.onWiFiRssiLevel(rssiLevel);
                    break;

                case 5:
                    callback.onWifiScanResultAvailable();
                    break;

                case 6:
                    callback.onWifiConnectPasswordError();
                    break;

                case 7:
                    callback.onWifiConnectState(wifiConnectState);
                    break;
            }
        }

    }

}
