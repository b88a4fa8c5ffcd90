/*
 * Keeps one process-wide pointer to the archive of the lesson in progress, filled from LitePal by
 * readArchives or by createArchives and cleared by either delete method. Every query is scoped to
 * the signed-in member's id from UserInfoManager.
 */
package bell.ai.cloud.english.utils;

import bell.ai.cloud.english.entity.LessonArchives;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.http.task.GetUserInfoTask;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import java.util.List;

import org.litepal.LitePal;

/**
 * 课程存档（LitePal 表 LessonArchives，按 memberId + lessonId 一条）。
 * readArchives 读入当前课程的存档，之后 getLessonArchives / deleteArchives 都作用于它。
 */
public class LessonArchiveUtils {

    private static final String TAG = "LessonArchiveUtils";

    //当前课程的存档，没有时为 null
    private LessonArchives mLessonArchives;

    private LessonArchiveUtils() {
    }

    public static LessonArchiveUtils getInstance() {
        return Singleton.instance;
    }

    private static class Singleton {
        private static final LessonArchiveUtils instance = new LessonArchiveUtils();
    }

    /**
     * With no user info the id is 0, so queries and deletes then target rows stored under member
     * 0.
     */
    private static int getMemberId() {
        GetUserInfoTask.ResponseParams userInfo = UserInfoManager.getInstance().getUserInfo();
        return userInfo == null ? 0 : userInfo.getMemberId();
    }

    /**
     * 读取当前用户该课程的存档，没有时 getLessonArchives 返回 null。
     */
    public void readArchives(GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean) {
        // Cleared first so a lesson with no stored row never leaves the previous lesson's archive
        // current.
        mLessonArchives = null;
        // LitePal takes placeholder values as strings, hence the conversion of both ids to text.
        List<LessonArchives> list = LitePal.where("memberId = ? and lessonId = ?",
                "" + getMemberId(), "" + lessonsBean.getLessonId()).find(LessonArchives.class);
        if (list != null && !list.isEmpty()) {
            // If several rows match, only the first one returned is used.
            mLessonArchives = list.get(0);
        }
        Logger.d(TAG, "readArchives:" + lessonsBean.getLessonId() + " exist:" + (mLessonArchives != null));
    }

    public LessonArchives getLessonArchives() {
        return mLessonArchives;
    }

    /**
     * 为该课程新建存档并保存，成为当前存档。
     */
    public void createArchives(GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean) {
        LessonArchives lessonArchives = new LessonArchives();
        // setLessonBean fills the new record from the member id and lesson; it becomes current
        // right away, so getLessonArchives returns it without another read.
        lessonArchives.setLessonBean(getMemberId(), lessonsBean);
        mLessonArchives = lessonArchives;
    }

    /**
     * 删除当前存档。
     */
    public void deleteArchives() {
        if (mLessonArchives != null) {
            // The record is removed through LitePal and then forgotten, so a second call does
            // nothing.
            mLessonArchives.delete();
            mLessonArchives = null;
        }
    }

    /**
     * 删除当前用户的全部存档。
     */
    public void deleteAllArchives() {
        // Only this member's rows go; the current pointer is cleared in any case.
        LitePal.deleteAll(LessonArchives.class, "memberId = ?", "" + getMemberId());
        mLessonArchives = null;
    }
}
