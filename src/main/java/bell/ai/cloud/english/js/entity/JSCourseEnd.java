/*
 * Holds one mutable string field, read and written through a plain getter and setter.
 */
package bell.ai.cloud.english.js.entity;

public class JSCourseEnd {
    private String courseEndType;
    public String getCourseEndType() {
        return courseEndType;
    }

    public void setCourseEndType(String courseEndType) {
        this.courseEndType = courseEndType;
    }
}
