/*
 * Value object for a finished lesson: names, id and a shell count. It is built through one of two
 * constructors and can be adjusted with setters afterwards.
 */
package bell.ai.cloud.english.entity;

/**
 * 已完成小节实体类
 */

public class LessonFinish {

    /**
     * 小节名称（可选）
     */
    private String lessonName;
    /**
     * 小节英文名称（必填）
     */
    private String lessonEnglishName;
    /**
     * 小节ID（必填）
     */
    private int lessonId = -1;

    /**
     * 贝壳数
     */
    private int shellCount;

    /**
     * Leaves lessonName null, which the field docs mark as optional. Both constructors overwrite
     * lessonId, so its -1 initializer never survives construction.
     */
    public LessonFinish(String lessonEnglishName, int lessonId, int shellCount) {
        this.lessonEnglishName = lessonEnglishName;
        this.lessonId = lessonId;
        this.shellCount = shellCount;

    }

    /**
     * Full form that also sets the optional lessonName.
     */
    public LessonFinish(String lessonName, String lessonEnglishName, int lessonId, int shellCount) {
        this.lessonName = lessonName;
        this.lessonEnglishName = lessonEnglishName;
        this.lessonId = lessonId;
        this.shellCount = shellCount;

    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getLessonEnglishName() {
        return lessonEnglishName;
    }

    public void setLessonEnglishName(String lessonEnglishName) {
        this.lessonEnglishName = lessonEnglishName;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getShellCount() {
        return shellCount;
    }

    public void setShellCount(int shellCount) {
        this.shellCount = shellCount;
    }
}
