package bell.ai.cloud.english;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

import bell.ai.cloud.english.base.http.OKGoManager;
import bell.ai.cloud.english.utils.GsonUtil;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.OkDownloadUtils;
import bell.ai.cloud.english.utils.ScreenUtil;
import bell.ai.cloud.english.utils.SharedPreferencesUtil;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.UserConfigInfoUtils;
import bell.ai.cloud.english.utils.listener.MainActivityLifecycleCallBack;
import bell.ai.cloud.english.utils.listener.NetworkMonitorHelper;
import bell.ai.cloud.english.utils.toast.ToastStyle;

import com.hjq.toast.ToastUtils;

import java.util.List;

import me.jessyan.autosize.AutoSizeConfig;

import org.litepal.LitePal;

public class MainApplication extends MultiDexApplication {

    public final String TAG = this.getClass().getSimpleName();

    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    /**
     * Registered in onCreate; it tracks live activities for getAllActivity.
     */
    private static MainActivityLifecycleCallBack mainActivityLifecycleCallBack = new MainActivityLifecycleCallBack();

    /**
     * Stays false unless WelcomeActivity sets it, so other entry points can be told apart.
     */
    private static boolean isNormalStartUp = false;

    public static boolean isNormalStartUp() {
        return isNormalStartUp;
    }

    public static void setNormalStartUp(boolean normalStartUp) {
        isNormalStartUp = normalStartUp;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AutoSizeConfig.getInstance().setLog(false);
        AutoSizeConfig.getInstance().setUseDeviceSize(true);

        // Must be set before initConfig, which reads it through getContext().
        mContext = getApplicationContext();

        registerActivityLifecycleCallbacks(mainActivityLifecycleCallBack);

        // Libraries come first because initConfig calls OKGoManager.setBaseUrl, which needs
        // OKGoManager already initialised.
        initLibrary();
        initConfig();
    }

    private void initLibrary() {
        OKGoManager.getInstance().init(this);

        LitePal.initialize(this);

        // 初始化吐司工具类
        ToastUtils.init(this, new ToastStyle(this));
    }

    private void initConfig() {
        Logger.i(TAG, "run phone info:" + GsonUtil.toJsonString(ScreenUtil.getDisplayMetrics(mContext)));

        NetworkMonitorHelper.getInstance().initialize(getContext());

        // 恢复断点续传
        OkDownloadUtils.getInstance().restoreAllTask();

        // 初始化用户交互的配置信息
        UserConfigInfoUtils.getInstance().initialize(null);

        // 读取sp中配置的URL，没有时使用默认地址
        String base_url = SharedPreferencesUtil.getString(getContext(), "app_config", "base_url", "");
        // A missing or empty "base_url" in the "app_config" preferences falls back to the built-in
        // address; a non-empty stored value overrides it.
        if (StringUtils.isEmpty(base_url)) {
            base_url = "https://www.cloud-learning.example/api/";
        }
        OKGoManager.getInstance().setBaseUrl(base_url);
    }

    public static Context getContext() {
        return mContext;
    }

    public static List<Activity> getAllActivity() {
        return mainActivityLifecycleCallBack.getActivities();
    }
}
