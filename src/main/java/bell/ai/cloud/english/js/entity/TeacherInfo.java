package bell.ai.cloud.english.js.entity;

/**
 * Teacher shown in the lesson, sent by H5 with "inited" and "phoneToTeacher". code -1 means the
 * courseware failed to load.
 */
public class TeacherInfo {
    private int code;
    private String teacherName;
    private String teacherAvatar;

    public int getCode() {
        return code;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherAvatar() {
        return teacherAvatar;
    }
}
