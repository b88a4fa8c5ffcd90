/*
 * LitePal-persisted record of a member's progress in one lesson. The lesson identity is copied
 * from a course-info lesson description, alongside playback and counter state. setLessonBean fills
 * the identity fields and saves the row at once. The other setters return this for chaining but
 * change only the object in memory, so a later save() is needed to persist them.
 */
package bell.ai.cloud.english.entity;

import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class LessonArchives extends LitePalSupport {
    private int memberId;
    private int lessonId;
    /**
     * The empty-string column default applies to rows stored without this value.
     */
    @Column(defaultValue = "")
    private String lessonEnglishName;
    private int courseWareId;
    private int versionId;
    private int resourceVersion;
    private int index;
    private int currentShellCount;
    private int showReel;
    /**
     * With these defaults a new record has no teacher URL and a pause position of 0.
     */
    private String teacherPlayUrl = "";
    private float teacherPausePosition = 0;

    public void setLessonBean(int memberId, GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonBean) {
        this.memberId = memberId;
        this.lessonId = lessonBean.getLessonId();
        this.lessonEnglishName = lessonBean.getLessonEnglishName();
        this.courseWareId = lessonBean.getCoursewareId();
        this.versionId = lessonBean.getVersionId();
        this.resourceVersion = lessonBean.getResourceVersion();
        // LitePal's save() inserts the row on first call and updates it afterwards, so calling
        // setLessonBean twice on one instance does not create a second record.
        save();
    }

    public int getMemberId() {
        return memberId;
    }

    /**
     * Returns this so setters can be chained, e.g. setIndex(2).setShowReel(1).save().
     */
    public LessonArchives setMemberId(int memberId) {
        this.memberId = memberId;
        return this;
    }

    public String getTeacherPlayUrl() {
        return teacherPlayUrl;
    }

    public LessonArchives setTeacherPlayUrl(String teacherPlayUrl) {
        this.teacherPlayUrl = teacherPlayUrl;
        return this;
    }

    public int getShowReel() {
        return showReel;
    }

    public LessonArchives setShowReel(int showReel) {
        this.showReel = showReel;
        return this;
    }

    public int getLessonId() {
        return lessonId;
    }

    public String getLessonEnglishName() {
        return lessonEnglishName;
    }

    public int getCourseWareId() {
        return courseWareId;
    }

    public int getVersionId() {
        return versionId;
    }

    public int getResourceVersion() {
        return resourceVersion;
    }

    public int getIndex() {
        return index;
    }

    public LessonArchives setIndex(int index) {
        this.index = index;
        return this;
    }

    public int getCurrentShellCount() {
        return currentShellCount;
    }

    public LessonArchives setCurrentShellCount(int currentShellCount) {
        this.currentShellCount = currentShellCount;
        return this;
    }

    public float getTeacherPausePosition() {
        return teacherPausePosition;
    }

    public LessonArchives setTeacherPausePosition(float teacherPausePosition) {
        this.teacherPausePosition = teacherPausePosition;
        return this;
    }
}
