/*
 * Keeps one process-wide receiver for battery broadcasts. Each battery-changed intent is copied
 * into a shared BatteryInfoTracker, and changed, full, low, power-connected and power-disconnected
 * events are forwarded to registered callbacks. initialize must run before callbacks are added,
 * because it creates the list that addBatteryStatusInfoCallback needs. The getters either query
 * BatteryManager properties on API 21 and later or read the last tracker values, and they turn
 * codes into Chinese labels. destroy unregisters and clears the callbacks, after which initialize
 * can start over.
 */
package bell.ai.cloud.english.utils.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * description：电池监听
 */
public class BatteryHelper extends BroadcastReceiver {

    private static final String TAG = BatteryHelper.class.getSimpleName();

    private Context mContext;
    /**
     * Created by initialize and set to null by destroy; while it is null, adding, removing and
     * dispatching return at once.
     */
    private List<BatteryStatusInfoCallback> callbacks;
    /**
     * One instance for the helper's lifetime, overwritten field by field on each battery-changed
     * broadcast and passed by reference to every onBatteryChanged call.
     */
    private BatteryInfoTracker batteryInfoTracker;
    private BatteryManager batteryManager;
    /**
     * Holds what registerReceiver returned: because ACTION_BATTERY_CHANGED is sticky, this is the
     * latest battery intent at registration time, or null if none has been sent.
     */
    private Intent intent;
    private boolean registered;

    /**
     * The holder class loads on the first getInstance call, so the single helper is built lazily
     * without explicit locking.
     */
    private static class SingletonHolder {
        private static BatteryHelper helper = new BatteryHelper();
    }

    public interface BatteryStatusInfoCallback {
        /**
         * 电池状态变化
         *
         * @param batteryInfoTracker 电量信息类
         */
        void onBatteryChanged(BatteryInfoTracker batteryInfoTracker);


        /**
         * 电池电量过低
         *
         * @param batteryLevel 电池电量
         */
        void onBatteryLow(int batteryLevel);


        /**
         * 电池电量充满
         */
        void onBatteryFill();


        /**
         * 插入充电器
         */
        void onPowerConnect();

        /**
         * 充电器断开
         */
        void onPowerDisconnect();
    }

    public void addBatteryStatusInfoCallback(BatteryStatusInfoCallback batteryStatusInfoCallback) {
        // Before initialize or after destroy the callback is dropped silently. Duplicates are not
        // checked, so an object added twice gets every event twice.
        if (callbacks == null) return;
        callbacks.add(batteryStatusInfoCallback);
    }

    private BatteryHelper() {
        batteryInfoTracker = new BatteryInfoTracker();
    }

    public static BatteryHelper getInstance() {
        return SingletonHolder.helper;
    }

    /**
     * 初始化
     *
     * @param context 上下文对象
     */
    public void initialize(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null!!!");
            return;
        }
        // The application context is kept so the long-lived singleton holds no Activity, and
        // destroy unregisters through the same context.
        this.mContext = context.getApplicationContext();
        // A new list is made on every call, so callbacks added before a repeated initialize are
        // discarded even though the receiver is not registered again.
        callbacks = new ArrayList<>();
        batteryManager = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);

        if (!registered) {
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            ifilter.addAction(Intent.ACTION_BATTERY_LOW);
            ifilter.addAction(Intent.ACTION_BATTERY_OKAY);
            ifilter.addAction(Intent.ACTION_POWER_CONNECTED);
            ifilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            intent = mContext.registerReceiver(this, ifilter);
            registered = true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int batteryStatusType = -1;
        String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_BATTERY_CHANGED:
                batteryStatusType = 0;
                break;

            case Intent.ACTION_BATTERY_LOW:
                batteryStatusType = 1;
                break;

            case Intent.ACTION_BATTERY_OKAY:
                batteryStatusType = 2;
                break;

            case Intent.ACTION_POWER_CONNECTED:
                batteryStatusType = 3;
                break;

            case Intent.ACTION_POWER_DISCONNECTED:
                batteryStatusType = 4;
                break;
        }


        // Status 0 fills the tracker and maps to type 5 (and 4 when full), 1 to 3, 3 and 4 to 1
        // and 2. Status 2 (okay again after low) reaches no callback.
        switch (batteryStatusType) {
            case 0:
                // Missing extras fall back to defaults: level, scale, icon, temperature and
                // voltage become 0, plugged becomes -1, health and status become UNKNOWN, and
                // technology becomes null.
                batteryInfoTracker.mBatteryExist = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
                batteryInfoTracker.mBatteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
                batteryInfoTracker.mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                batteryInfoTracker.mBatteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                batteryInfoTracker.mBatteryIcon = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
                batteryInfoTracker.mBatteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                batteryInfoTracker.mBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                batteryInfoTracker.mBatteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                batteryInfoTracker.mBatteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                batteryInfoTracker.mBatteryTechnology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                // onBatteryChanged runs before onBatteryFill, so callbacks first see the filled
                // tracker and then the full event. Every later broadcast that still reports full
                // repeats onBatteryFill.
                executeCallback(5);
                if (batteryInfoTracker.mBatteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
                    executeCallback(4);
                }
                break;

            case 1:
                Log.i(TAG, "battery low");
                executeCallback(3);
                break;

            case 3:
                Log.i(TAG, "power connected");
                executeCallback(1);
                break;

            case 4:
                Log.i(TAG, "power disconnected");
                executeCallback(2);
                break;
        }

    }


    /**
     * 电池电量
     *
     * @return 电池电量
     */
    public int getBatteryCapacity() {

        // On API 21 and later the capacity property is already a percentage. The fallback returns
        // the raw EXTRA_LEVEL, which is a fraction of getBatteryScale; for example, level 45 with
        // scale 100 means 45 percent. The fallback is 0 before any broadcast has arrived.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && batteryManager != null))
            return batteryInfoTracker.mBatteryLevel;

        int capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        Log.d(TAG, "getBatteryCapacity：" + capacity);
        return capacity;

    }


    /**
     * @return 电池剩余容量
     */
    public int getPROPERTY_CHARGE_COUNTER() {
        // This getter and the three below return -1 below API 21 or before initialize, with no
        // tracker fallback. The charge counter is in microampere-hours, the currents are in
        // microamperes and the energy counter is in nanowatt-hours.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && batteryManager != null))
            return -1;

        int counter = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        return counter;
    }


    /**
     * @return 返回电池电流强度
     */
    public int getPROPERTY_CURRENT_NOW() {
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && batteryManager != null))
            return -1;

        int currentNow = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        return currentNow;
    }

    /**
     * @return 返回电池平均电流强度
     */
    public int getBATTERY_PROPERTY_CURRENT_AVERAGE() {
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && batteryManager != null))
            return -1;
        int currentAverage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
        return currentAverage;
    }


    /**
     * @return 返回电池电量
     */
    public int getBATTERY_PROPERTY_ENERGY_COUNTER() {
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && batteryManager != null))
            return -1;

        int energyCount = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
        return energyCount;

    }

    /**
     * @return 电池状态
     */
    public String getBatteryStatus() {
        int status;
        // Prefers the live property; otherwise it uses the status from the last broadcast, which
        // is 0 until one arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && batteryManager != null)
            status = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
        else {
            status = batteryInfoTracker.mBatteryStatus;
        }

        String text;
        switch (status) {
            // default shares the UNKNOWN branch, so any unlisted code, such as 0 before the first
            // broadcast, gives the unknown label.
            default:
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                text = "未知状态";
                break;

            case BatteryManager.BATTERY_STATUS_CHARGING:
                text = "充电状态";
                break;

            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                text = "放电状态";
                break;

            case BatteryManager.BATTERY_STATUS_FULL:
                text = "满电状态";
                break;

            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                text = "不充电状态";
                break;
        }
        return text;
    }

    /**
     * @return 电池健康状态
     */
    public String getBatteryHealth() {
        int status = batteryInfoTracker.mBatteryHealth;

        String text;
        switch (status) {
            default:
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                text = "未知";
                break;

            case BatteryManager.BATTERY_HEALTH_DEAD:
                text = "损坏";
                break;

            case BatteryManager.BATTERY_HEALTH_COLD:
                text = "温度过冷";
                break;

            case BatteryManager.BATTERY_HEALTH_GOOD:
                text = "健康";
                break;

            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                text = "温度过热";
                break;

            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                text = "电压过大";
                break;

            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                text = "未明示故障";
                break;
        }
        return text;
    }

    /**
     * @return 是否有电池
     */
    public boolean isBatteryExist() {
        return batteryInfoTracker.mBatteryExist;
    }

    /**
     * 电池缩放比例，也就是最大电池电量
     *
     * @return 电池缩放比例，也就是最大电池电量
     */
    public int getBatteryScale() {
        return batteryInfoTracker.mBatteryScale;
    }

    /**
     * @return 电池小图标id
     */
    public int getBatteryIcon() {
        return batteryInfoTracker.mBatteryIcon;
    }


    /**
     * @return 电源供电状态
     */
    public String getBatteryPlugged() {
        int status = batteryInfoTracker.mBatteryPlugged;

        String text;
        switch (status) {
            // EXTRA_PLUGGED is 0 while running on battery; 0 is not a listed case, so it reaches
            // default and, like the -1 fallback, gives the unknown label.
            default:
            case -1:
                text = "未知";
                break;

            case BatteryManager.BATTERY_PLUGGED_AC:
                text = "交流电电源";
                break;

            case BatteryManager.BATTERY_PLUGGED_USB:
                text = "USB电源";
                break;

            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                text = "无线电源";
                break;
        }
        return text;
    }


    /**
     * @return 电池电压
     */
    public int getBatteryVoltage() {
        // Read straight from the last broadcast: voltage is in millivolts, and the temperature
        // below is in tenths of a degree Celsius, so 312 means 31.2 °C.
        return batteryInfoTracker.mBatteryVoltage;
    }

    /**
     * @return 电池温度
     */
    public int getBatteryTemperature() {
        return batteryInfoTracker.mBatteryTemperature;
    }

    /**
     * @return 电池工艺
     */
    public String getBatteryTechnology() {
        return batteryInfoTracker.mBatteryTechnology;
    }

    /**
     * 销毁对象
     */
    public void destroy() {
        // Unregisters only when initialize succeeded; a second destroy does nothing here because
        // mContext is already null.
        if (mContext != null) {
            mContext.unregisterReceiver(this);
            mContext = null;
        }

        if (callbacks != null) {
            callbacks.clear();
            callbacks = null;
        }
        batteryManager = null;
        // Clearing registered lets a later initialize register the receiver again.
        intent = null;
        registered = false;
    }

    /**
     * 移除回调
     *
     * @param callback 回调对象
     */
    public void removeCallback(BatteryStatusInfoCallback callback) {
        if (callbacks == null || callbacks.isEmpty()) return;
        // Removal uses equals and takes only the first matching entry, so an object added twice
        // needs two removals.
        callbacks.remove(callback);
    }

    /**
     * Maps internal codes 1 to 5 onto the five interface methods and calls each callback in
     * insertion order. The loop walks the live ArrayList, so a callback that adds or removes
     * callbacks while being notified would make it throw ConcurrentModificationException.
     */
    private void executeCallback(int executeType) {
        if (callbacks == null || callbacks.isEmpty()) return;
        for (BatteryStatusInfoCallback callback : callbacks) {
            switch (executeType) {
                case 1:
                    callback.onPowerConnect();
                    break;
                case 2:
                    callback.onPowerDisconnect();
                    break;
                case 3:
                    // The level passed on is fetched from getBatteryCapacity for each callback,
                    // not taken from the tracker.
                    callback.onBatteryLow(getBatteryCapacity());
                    break;
                case 4:
                    callback.onBatteryFill();
                    break;
                case 5:
                    callback.onBatteryChanged(batteryInfoTracker);
                    break;

            }
        }

    }

    /**
     * Plain mutable holder with no copies taken, so a callback that keeps the reference sees
     * values from later broadcasts.
     */
    public static class BatteryInfoTracker {
        public boolean mBatteryExist;
        public int mBatteryHealth;
        public int mBatteryLevel;
        public int mBatteryScale;
        public int mBatteryIcon;
        public int mBatteryPlugged;
        public int mBatteryStatus;
        public int mBatteryTemperature;
        public int mBatteryVoltage;
        public String mBatteryTechnology;
    }


}
