/*
 * Keeps one shared, in-memory copy of the signed-in user's course tree, finished-lesson progress
 * and courseware resource info, and answers lookups against it. The request methods go through a
 * lazily built CourseInfoPresenter, and the overridden View callbacks store each response in a
 * field and announce it on the default EventBus as a BaseCommand. The lookup methods walk the
 * stored tree from course to first-level catalog to second-level catalog to lesson, matching on
 * the user's current course id, and return null whenever a level is missing or empty. Download
 * state and file deletion are worked out from OkDownloadUtils tasks, keyed by a lesson's resource
 * path. release drops the presenter and every cached response, so lookups return null until the
 * data is requested again.
 */
package bell.ai.cloud.english.utils.manager;

import androidx.annotation.NonNull;

import bell.ai.cloud.english.entity.CourseUpdateStatus;
import bell.ai.cloud.english.http.contract.CourseInfoContract;
import bell.ai.cloud.english.http.presenter.CourseInfoPresenter;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.http.task.GetCoursewareIncrementResourceTask;
import bell.ai.cloud.english.http.task.GetCoursewareResourceTask;
import bell.ai.cloud.english.http.task.GetFinishSessionTask;
import bell.ai.cloud.english.http.task.PostFinishLessonTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.utils.GsonUtil;
import bell.ai.cloud.english.utils.LessonArchiveUtils;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.OkDownloadUtils;
import bell.ai.cloud.english.utils.StringUtils;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 课程相关资源管理器
 */
public class CourseDownloadManager implements CourseInfoContract.View {

    /**
     * Built on first use by getPresenter and cleared by release.
     */
    private CourseInfoPresenter mPresenter;
    private GetCoursewareResourceTask.ResponseParams coursewareResourceInfo;  //课件下载资源请求信息
    private GetFinishSessionTask.ResponseParams finishLessonInfo;   //已完成课件列表请求信息
    /**
     * Simple class name used as the log tag in every Logger call here.
     */
    public final String TAG = this.getClass().getSimpleName();
    private GetCourseInfoByIdTask.ResponseParams allCourseInfo;  //所有课程信息

    /*加载静态内部类单例模式*/
    private static class SingletonHolder {
        /**
         * The holder class is only initialised on the first getInstance call, so the single
         * instance is created lazily, and the JVM's class-initialisation rules keep it to one
         * instance across threads.
         */
        private static CourseDownloadManager instance = new CourseDownloadManager();
    }

    private CourseDownloadManager() {
    }

    public static CourseDownloadManager getInstance() {
        return SingletonHolder.instance;
    }

    public GetCoursewareResourceTask.ResponseParams getCoursewareResourceResponse() {
        return coursewareResourceInfo;
    }

    public GetCourseInfoByIdTask.ResponseParams getAllCourseInfoResponse() {
        return allCourseInfo;
    }

    public GetFinishSessionTask.ResponseParams getFinishLessonInfoResponse() {
        return finishLessonInfo;
    }

    /**
     * 获取课程catalogs 课程单元
     */
    public List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> getPrimaryCatalogsBeanList() {
        // Only the course whose id equals the user's current course id is used, and the first
        // match ends the search. An empty catalog list is turned into null, so callers only need a
        // null check.
        if (getAllCourseInfoResponse() != null) {
            List<GetCourseInfoByIdTask.ResponseParams.CoursesBean> coursesBeans = getAllCourseInfoResponse().getCourses();
            if (coursesBeans == null || coursesBeans.isEmpty()) {
                return null;
            }
            for (int i = 0; i < coursesBeans.size(); i++) {
                GetCourseInfoByIdTask.ResponseParams.CoursesBean coursesBean = coursesBeans.get(i);
                if (coursesBean.getCourseId() == UserInfoManager.getInstance().getUserInfo().getCourseId()) {
                    List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> catalogsBeans = coursesBean.getCatalogs();
                    if (catalogsBeans == null || catalogsBeans.isEmpty()) {
                        return null;
                    }
                    return catalogsBeans;
                }
            }
        }
        return null;
    }

    /**
     * 获取课程中的二级目录(课程Bean 一级目录Bean)
     *
     * @param primaryCatalogId 一级目录ID
     */
    public List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> getSecondaryCatalogsBeanList(int primaryCatalogId) {
        // Returns the children of the first matching first-level catalog exactly as stored, so the
        // result can still be null or empty even when the id matches.
        List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> primaryCatalogBeans = getPrimaryCatalogsBeanList();
        if (primaryCatalogBeans == null || primaryCatalogBeans.isEmpty()) {
            return null;
        }
        for (int i = 0; i < primaryCatalogBeans.size(); i++) {
            GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean catalogsBean = primaryCatalogBeans.get(i);
            if (catalogsBean.getCatalogId() == primaryCatalogId) {
                return catalogsBean.getChildren();
            }
        }
        return null;
    }

    /**
     * 获取课程中所有的二级目录，即课件目录(课程Bean 一级目录Bean)
     *
     * @param primaryCatalogBeans 一级目录Bean
     */
    public List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> getAllSecondaryCatalogsBeanList(List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> primaryCatalogBeans) {
        // Flattens the children of every first-level catalog into one list, keeping their order.
        // For example, primaries with 2 and 3 children give 5 entries, and primaries with no
        // children at all give null rather than an empty list.
        if (primaryCatalogBeans == null || primaryCatalogBeans.isEmpty()) {
            return null;
        }
        List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> allCatalogsBean = new ArrayList<>();
        for (int i = 0; i < primaryCatalogBeans.size(); i++) {
            GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean catalogsBean = primaryCatalogBeans.get(i);
            List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> childCatalogsBeans = catalogsBean.getChildren();
            if (childCatalogsBeans == null || childCatalogsBeans.isEmpty()) {
                continue;
            }
            allCatalogsBean.addAll(childCatalogsBeans);
        }
        if (allCatalogsBean.isEmpty()) {
            return null;
        }
        return allCatalogsBean;
    }

    /**
     * 获取当前正在学习的课件
     */
    public GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean getCurrentCatalogBean() {
        // Needs both the course tree and the finished-lesson info. It returns the second-level
        // catalog of the user's course whose id equals the catalog id of the next lesson in the
        // finished-lesson response.
        if (getAllCourseInfoResponse() != null) {
            List<GetCourseInfoByIdTask.ResponseParams.CoursesBean> coursesBeans = getAllCourseInfoResponse().getCourses();
            if (coursesBeans == null || coursesBeans.isEmpty()) {
                return null;
            }
            if (getFinishLessonInfoResponse() == null) {
                return null;
            }
            for (int i = 0; i < coursesBeans.size(); i++) {
                GetCourseInfoByIdTask.ResponseParams.CoursesBean coursesBean = coursesBeans.get(i);
                if (coursesBean.getCourseId() == UserInfoManager.getInstance().getUserInfo().getCourseId()) {
                    List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> catalogsBeans = coursesBean.getCatalogs();
                    if (catalogsBeans == null || catalogsBeans.isEmpty()) {
                        return null;
                    }
                    for (int j = 0; j < catalogsBeans.size(); j++) {
                        GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean catalogsBean = catalogsBeans.get(j);
                        List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> dueCatalogsBeans = catalogsBean.getChildren();
                        if (dueCatalogsBeans == null || dueCatalogsBeans.isEmpty()) {
                            continue;
                        }
                        for (int k = 0; k < dueCatalogsBeans.size(); k++) {
                            GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean twoCatalogsBean = dueCatalogsBeans.get(k);
                            // getNextLesson is read again on each comparison, and the first
                            // second-level catalog that matches, in tree order, is returned.
                            if (twoCatalogsBean.getCatalogId() == getFinishLessonInfoResponse().getNextLesson().getCatalogId()) {
                                return twoCatalogsBean;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取课程资源详情
     *
     * @param catalogId 二级CatalogId
     * @param lessonId  LessonId
     */
    public GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean getLessonsBean(int catalogId, int lessonId) {
        // Searches every second-level catalog of the user's course for catalogId and then for
        // lessonId inside it.
        List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> oneCatalogsBeans = getPrimaryCatalogsBeanList();
        if (oneCatalogsBeans == null || oneCatalogsBeans.isEmpty()) {
            return null;
        }
        for (GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean oneCatalogsBean : oneCatalogsBeans) {
            List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> childrens = oneCatalogsBean.getChildren();
            if (childrens == null || childrens.isEmpty()) {
                continue;
            }
            for (GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean twoCatalogsBean : childrens) {
                if (twoCatalogsBean.getCatalogId() == catalogId) {
                    List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean> lessonsBeans = twoCatalogsBean.getLessons();
                    // A matching catalog with no lessons ends the whole search with null. A
                    // matching catalog whose lessons lack lessonId lets the search go on to later
                    // catalogs that have the same id.
                    if (lessonsBeans == null || lessonsBeans.isEmpty()) {
                        Logger.e(TAG, "getLessonsBean##error.");
                        return null;
                    }
                    for (GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean : lessonsBeans) {
                        if (lessonsBean.getLessonId() == lessonId) {
                            return lessonsBean;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取所有二级catalog name
     *
     * @param catalogId 课件id
     */
    public String getCatalogName(int catalogId) {
        // Unlike the lookups above, this one searches the catalogs of every course in the
        // response, not just the user's current course, and returns the English name of the first
        // second-level catalog whose id matches.
        if (getAllCourseInfoResponse() != null) {
            List<GetCourseInfoByIdTask.ResponseParams.CoursesBean> coursesBeans = getAllCourseInfoResponse().getCourses();
            if (coursesBeans == null || coursesBeans.isEmpty()) {
                return null;
            }
            for (int i = 0; i < coursesBeans.size(); i++) {
                GetCourseInfoByIdTask.ResponseParams.CoursesBean coursesBean = coursesBeans.get(i);
                List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> catalogsBeans = coursesBean.getCatalogs();
                if (catalogsBeans == null || catalogsBeans.isEmpty()) {
                    continue;
                }
                for (int j = 0; j < catalogsBeans.size(); j++) {
                    GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean catalogsBean = catalogsBeans.get(j);
                    List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean> dueCatalogsBeans = catalogsBean.getChildren();
                    if (dueCatalogsBeans == null || dueCatalogsBeans.isEmpty()) {
                        continue;
                    }
                    for (int k = 0; k < dueCatalogsBeans.size(); k++) {
                        GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean twoCatalogsBean = dueCatalogsBeans.get(k);
                        if (twoCatalogsBean.getCatalogId() == catalogId) {
                            return twoCatalogsBean.getCatalogEnglishName();
                        }
                    }
                }
            }
        }
        return null;
    }

    private CourseInfoPresenter getPresenter() {
        // The view is attached only when the presenter is first created. After release a fresh
        // presenter is built and attached again.
        if (mPresenter == null) {
            mPresenter = new CourseInfoPresenter();
            mPresenter.setView(this);
        }
        return mPresenter;
    }

    /**
     * 初始化课程下载信息
     */
    public void initDownloadResource() {
        // Sends the course-tree request and the finished-lesson request one after the other
        // without waiting for either. Both callbacks post their own EventBus command, so a
        // listener can tell which data has arrived.
        if (UserInfoManager.getInstance().getUserInfo() != null) {
            Logger.d(TAG, "initDownloadResource.");
            getAllCourseInfo(UserInfoManager.getInstance().getUserInfo().getCourseId());
            getFinishLessonsInfo(UserInfoManager.getInstance().getUserInfo().getCourseId());
        } else {
            Logger.e(TAG, "userInfo is null!");
        }
    }

    /**
     * 请求所有课程信息
     */
    public void getAllCourseInfo(int courseId) {
        // The response is handled in getCourseInfoByIdResult, which replaces allCourseInfo.
        getPresenter().getCourseInfoById(new GetCourseInfoByIdTask.RequestParams(courseId));
    }

    /**
     * 请求所有已完成session
     */
    public void getFinishLessonsInfo(int courseId) {
        // The course id is sent as a string in this request, unlike the int used for the
        // course-tree request.
        getPresenter().getFinishSession(new GetFinishSessionTask.RequestParams(String.valueOf(courseId)));
    }

    /**
     * 上报完成课件
     */
    public void postFinishLesson(@NonNull PostFinishLessonTask.RequestParams requestParams) {
        // Logs the full request as JSON before sending it.
        Logger.d(TAG, "postFinishLesson##requestParams:" + GsonUtil.toJsonString(requestParams));
        getPresenter().postFinishLesson(requestParams);
    }

    /**
     * 获取课件信息
     */
    public void getCoursewareDownloadInfo(GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean) {
        // The courseware is identified by the lesson's courseware id and version id. The result is
        // cached by getCoursewareRecourceResult.
        getPresenter().getCoursewareResourceInfo(new GetCoursewareResourceTask.RequestParams(lessonsBean.getCoursewareId(), lessonsBean.getVersionId()));
    }

    /**
     * 是否下载或需要更新
     */
    public CourseUpdateStatus isDownload(GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean) {
        // Returns null when nothing can be said: no lesson, no resource path, no download task, or
        // a task with no lesson stored in extra1. Otherwise isDownload is true only when the task
        // has FINISH status, and needUpdate only when it is finished and older. For example, a
        // finished download stored at resource version 3, checked against a lesson at version 5,
        // gives isDownload true and needUpdate true.
        if (lessonsBean == null || StringUtils.isEmpty(lessonsBean.getResourcePath())) {
            return null;
        }
        DownloadTask downloadTask = null;
        // A lesson id of 0 marks a preview resource, which is filed under the preview tag and not
        // the normal resource tag. deleteLessonFile uses the same choice.
        if (lessonsBean.getLessonId() == 0) {
            downloadTask = OkDownloadUtils.getInstance().getUserTask(OkDownloadUtils.getPreviewResourceTag(lessonsBean.getResourcePath()));
        } else {
            downloadTask = OkDownloadUtils.getInstance().getUserTask(OkDownloadUtils.getResourceTag(lessonsBean.getResourcePath()));
        }
        if (downloadTask == null) {
            Logger.d(TAG, "downloadTask is null.");
            return null;
        }
        CourseUpdateStatus courseUpdateStatus = new CourseUpdateStatus();
        if (downloadTask.progress.extra1 == null) {
            return null;
        }
        // extra1 holds the lesson that was current when the download was made, so its resource
        // version is the one on disk.
        GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean downloadLessonsBean = (GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean) downloadTask.progress.extra1;
        courseUpdateStatus.mLastLessonBean = downloadLessonsBean;
        if (downloadTask.progress.status == Progress.FINISH) {
            courseUpdateStatus.isDownload = true;
            if (courseUpdateStatus.mLastLessonBean.getResourceVersion() < lessonsBean.getResourceVersion()) {
                courseUpdateStatus.needUpdate = true;
            }
        }
        return courseUpdateStatus;
    }


    /**
     * 下载资源更新或增量资源更新
     */
    public void updateCourseResource(GetCoursewareIncrementResourceTask.RequestParams requestParams) {
        // The result is forwarded to listeners by getCourseIncrementResourceResult rather than
        // stored here.
        getPresenter().getCourseIncrementResource(requestParams);
    }

    @Override
    public void downloadSessionFileResult(File file) {

    }

    @Override
    public void getCoursewareRecourceResult(GetCoursewareResourceTask.ResponseParams responseParams) {
        // A null response keeps the previously cached courseware info.
        if (responseParams != null) {
            coursewareResourceInfo = responseParams;
        } else {
            Logger.e(TAG, "getCoursewareRecourceResul##error.");
        }
    }

    @Override
    public void getCourseInfoByIdResult(GetCourseInfoByIdTask.ResponseParams responseParams) {
        // On failure the old course tree is kept. The posted command carries a boolean that is
        // true only when this response was non-null.
        if (responseParams != null) {
            allCourseInfo = responseParams;
            Logger.d(TAG, "getCourseInfoByIdResult success.");
        } else {
            Logger.e(TAG, "getCourseInfoByIdResult##error.");
        }
        EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.updateCourseInfoByCourseID.getValue(), responseParams != null));
    }

    @Override
    public void postFinishLessonResult(PostFinishLessonTask.RequestParams requestParams) {
        if (requestParams != null) {
            Logger.e(TAG, "postFinishLessonResult##error.");
        }
        Logger.d(TAG, "postFinishLessonResult##success.");
        // Re-requests the finished-lesson list after a report so that getCurrentCatalogBean moves
        // on to the new next lesson.
        getFinishLessonsInfo(UserInfoManager.getInstance().getUserInfo().getCourseId());
    }

    @Override
    public void getFinishLessonResult(GetFinishSessionTask.ResponseParams responseParams) {
        // A null response leaves the old finished-lesson info in place, but the command is posted
        // in both cases.
        if (responseParams != null) {
            Logger.d(TAG, "getFinishLessonResult##success.");
            finishLessonInfo = responseParams;
        }
        EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.reportShellCountSuccess.getValue()));
    }

    @Override
    public void getCourseIncrementResourceResult(GetCoursewareIncrementResourceTask.ResponseParams responseParams) {
        // Listeners get the incrementDownload command either way. A null payload is how they learn
        // the request failed.
        if (responseParams != null) {
            EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.incrementDownload.getValue(), responseParams));
        } else {
            Logger.e(TAG, "getCourseIncrementResourceResult##error.");
            EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.incrementDownload.getValue(), null));
        }
    }

    @Override
    public void showDialog(String msg) {
    }

    @Override
    public void hideDialog() {
    }

    /**
     * 删除课件的存档和下载文件
     */
    public void deleteLessonFile(GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean) {
        if (lessonsBean == null) {
            return;
        }
        // deleteArchives takes no lesson argument, so this lesson's archives are read first to
        // choose what it deletes.
        LessonArchiveUtils.getInstance().readArchives(lessonsBean);
        LessonArchiveUtils.getInstance().deleteArchives();

        DownloadTask downloadTask = null;
        if (lessonsBean.getLessonId() == 0) {
            downloadTask = OkDownloadUtils.getInstance().getUserTask(OkDownloadUtils.getPreviewResourceTag(lessonsBean.getResourcePath()));
        } else {
            downloadTask = OkDownloadUtils.getInstance().getUserTask(OkDownloadUtils.getResourceTag(lessonsBean.getResourcePath()));
        }
        if (downloadTask == null) {
            return;
        }
        // The folder removed is the download folder joined with the resource path. For example,
        // folder "/data/dl" and path "unit1" give "/data/dl/unit1". The download task itself is
        // then removed through OkDownloadUtils.
        String deleteZipFolder = downloadTask.progress.folder + File.separator + lessonsBean.getResourcePath();
        Logger.d(TAG, "deleteUnZipFolder:" + deleteZipFolder);
        IOUtils.delFileOrFolder(deleteZipFolder);
        OkDownloadUtils.getInstance().remove(downloadTask, true);
    }

    /**
     * 删除所有下载文件
     *
     * @param memberId 用户id
     */
    public void deleteAllDownloadFile(int memberId) {
        // Download tasks for this member are removed before all lesson archives are deleted. The
        // finish command is posted only after both calls return.
        OkDownloadUtils.getInstance().removeAll(memberId, true);
        LessonArchiveUtils.getInstance().deleteAllArchives();
        EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.deleteAllFileFinish.getValue()));
    }


    public void release() {
        // The presenter is destroyed before the reference is dropped, so the next request builds a
        // new one. Clearing the three cached responses makes every lookup return null until fresh
        // data arrives.
        if (mPresenter != null) {
            mPresenter.destroy();
            mPresenter = null;
        }
        coursewareResourceInfo = null;
        finishLessonInfo = null;
        allCourseInfo = null;
    }

}
