/*
 * Mutable model of a course module: an id, URL and name plus a list of nested Course entries. Each
 * Course holds an id, a count, a purchase flag and a URL. All fields are reached through plain
 * getters and setters.
 */
package bell.ai.cloud.english.entity;

import java.util.ArrayList;
import java.util.List;

public class CourseModule {
    private int moduleId;
    private String moduleUrl;
    private String moduleName;
    /**
     * Starts as an empty list for the no-arg and name-only constructors, so getCourses is not null
     * there. The four-argument constructor and setCourses replace it with whatever is passed,
     * including null.
     */
    private List<Course> courses = new ArrayList<>();

    public CourseModule () {

    }

    public CourseModule(int moduleId, String moduleUrl, String moduleName, List<Course> courses) {
        this.moduleId = moduleId;
        this.moduleUrl = moduleUrl;
        this.moduleName = moduleName;
        this.courses = courses;
    }

    /**
     * Only the name is set; moduleId stays 0, moduleUrl stays null and courses stays empty.
     */
    public CourseModule(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleUrl() {
        return moduleUrl;
    }

    public void setModuleUrl(String moduleUrl) {
        this.moduleUrl = moduleUrl;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public List<Course> getCourses() {
        return courses;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }

    /**
     * Static nested class, so instances can be created without an enclosing CourseModule.
     */
    public static class Course {
        private int courseId;
        private int beikeCount;
        /**
         * Exposed as isBuy/setBuy, so bean tools see a boolean property named buy.
         */
        private boolean isBuy;
        private String courseUrl;
        public Course() {

        }
        public Course(int courseId, int beikeCount, boolean isBuy, String courseUrl) {
            this.courseId = courseId;
            this.beikeCount = beikeCount;
            this.isBuy = isBuy;
            this.courseUrl = courseUrl;
        }

        public int getCourseId() {
            return courseId;
        }

        public void setCourseId(int courseId) {
            this.courseId = courseId;
        }

        public int getBeikeCount() {
            return beikeCount;
        }

        public void setBeikeCount(int beikeCount) {
            this.beikeCount = beikeCount;
        }

        public boolean isBuy() {
            return isBuy;
        }

        public void setBuy(boolean buy) {
            isBuy = buy;
        }

        public String getCourseUrl() {
            return courseUrl;
        }

        public void setCourseUrl(String courseUrl) {
            this.courseUrl = courseUrl;
        }
    }
}
