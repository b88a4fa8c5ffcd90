/*
 * Holds two independent mutable strings, one for a background URL and one for a video URL, each
 * with a plain getter and setter.
 */
package bell.ai.cloud.english.js.entity;

public class MouthTeaching {

    private String bgURL;
    private String videoURL;


    public String getBgURL() {
        return bgURL;
    }

    public void setBgURL(String bgURL) {
        this.bgURL = bgURL;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }
}
