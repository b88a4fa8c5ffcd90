package bell.ai.cloud.english.entity;

import java.util.ArrayList;

/**
 * Teacher video sent by H5 with "play_teacher_video": the video URL and its trigger points
 * (seconds). Reaching a point makes the app send "next" to H5.
 */
public class TeacherVideoInfo {
    private String videoUrl;
    private ArrayList<VideoTriggerInfo> videoTriggerInfos;

    public String getVideoUrl() {
        return videoUrl;
    }

    public ArrayList<VideoTriggerInfo> getVideoTriggerInfos() {
        return videoTriggerInfos;
    }

    /**
     * trigger 0 = not yet fired, 1 = fired.
     */
    public static class VideoTriggerInfo {
        private float triggerTime;
        private int trigger;

        public VideoTriggerInfo() {
        }

        public float getTriggerTime() {
            return triggerTime;
        }

        public void setTriggerTime(float triggerTime) {
            this.triggerTime = triggerTime;
        }

        public int isTrigger() {
            return trigger;
        }

        public void setTrigger(int trigger) {
            this.trigger = trigger;
        }
    }
}
