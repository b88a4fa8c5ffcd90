/*
 * Registers each activity with the NetworkMonitorHelper singleton from init until onDestroy.
 * Connect and disconnect callbacks become onNetworkStatus BaseCommand events on the default
 * EventBus, while the Wi-Fi callbacks are left as empty hooks for subclasses.
 */
package bell.ai.cloud.english.base;

import android.net.NetworkInfo;

import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.ThrottleUtils;
import bell.ai.cloud.english.utils.listener.NetworkMonitorHelper;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseListenerActivity extends BaseActivity implements NetworkMonitorHelper.NetworkStateCallback {

    /**
     * Read both when registering in init and when removing in onDestroy, so an override must
     * return the same value at both points for the add and remove to pair up.
     */
    protected boolean isEnabledNetworkListener() {
        return true;
    }

    @Override
    protected void init() {
        super.init();
        // 初始化监听回调
        if (isEnabledNetworkListener()) {
            NetworkMonitorHelper.getInstance().addNetworkStateCallback(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放资源
        if (isEnabledNetworkListener()) {
            NetworkMonitorHelper.getInstance().removeCallback(this);
        }
    }

    /**
     * 网络连接状态回调
     *
     * @param networkType 网络类型
     */
    @Override
    public void onNetworkConnect(int networkType) {
        // Skips posting when ThrottleUtils.intercept(150) returns true. Connect and disconnect
        // share this check and post the same command type, so subscribers can tell them apart only
        // by the networkType value.
        if (ThrottleUtils.intercept(150)) {
            return;
        }
        Logger.d("BaseListenerActivity", "onNetworkConnect##" + networkType);
        EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.onNetworkStatus.getValue(), networkType));
    }

    /**
     * 网络连接状态回调
     *
     * @param networkType 网络类型
     */
    @Override
    public void onNetworkDisconnect(int networkType) {
        if (ThrottleUtils.intercept(150)) {
            return;
        }
        Logger.d("BaseListenerActivity", "onNetworkDisconnect##" + networkType);
        EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.onNetworkStatus.getValue(), networkType));
    }

    /**
     * 连接状态回调
     *
     * @param state {@link NetworkInfo.State#DISCONNECTED}:断开网络
     */
    @Override
    public void onWifiConnectState(NetworkInfo.State state) {
    }

    /**
     * 密码错误的回调
     */
    @Override
    public void onWifiConnectPasswordError() {
    }

    /**
     * 扫描完成回调
     */
    @Override
    public void onWifiScanResultAvailable() {

    }

    /**
     * 连接状态回调
     *
     * @param wifiState {@link android.net.wifi.WifiManager#WIFI_STATE_DISABLED}
     */
    @Override
    public void onWifiState(int wifiState) {
    }

    @Override
    public void onWiFiRssiLevel(int level) {
    }

}
