package ai.bell.cloud.english;

import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.manager.CourseDownloadManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 地球视图
 */
public class Earth {

    public final String TAG = this.getClass().getSimpleName();

    /**
     * 飞行到达国家后通知首页
     *
     * @param Country 到达的国家名字
     */
    protected void FlyCountryComplete(String Country) {
        // Offline arrivals are dropped, so the home page never leaves the globe without a network.
        if (!DeviceUtil.checkNetwork())
            return;

        Logger.d(TAG, "FlyCountryComplete##Country:" + Country);

        // Same command as GoCountryComplete; HomeActivity opens CourseMapActivity when it receives
        // unityToHome.
        EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.unityToHome.getValue()));
    }

    /**
     * 前往国家完成后通知首页
     *
     * @param Country 将要到达国家名字
     */
    protected void GoCountryComplete(String Country) {
        if (!DeviceUtil.checkNetwork())
            return;

        Logger.d(TAG, "GoCountryComplete##Country:" + Country);

        EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.unityToHome.getValue()));
    }

    /**
     * 返回当前课程目录对应的国家名字，没有时返回空字符串
     */
    protected String GoWhichCountry() {
        // With no current catalog an empty string is returned rather than null.
        GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean catalogsBean = CourseDownloadManager.getInstance().getCurrentCatalogBean();
        if (catalogsBean != null) {
            String name = catalogsBean.getCatalogName();
            Logger.d(TAG, "GoWhichCountry##" + name);
            return name;
        } else {
            Logger.e(TAG, "GoWhichCountry##error, default return 中国");
            return "";
        }

    }
}
