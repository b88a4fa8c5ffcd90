package bell.ai.cloud.english.js.entity;

/**
 * Teacher-video position in seconds reported by H5.
 */
public class JSCurrentTime {
    private float currentTime;

    public float getCurrentTime() {
        return currentTime;
    }
}
