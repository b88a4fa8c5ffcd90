package bell.ai.cloud.english.js.entity;

/**
 * Courseware layout size requested by H5: 1 normal, 2 small.
 */
public class Status {
    private int status;

    public int getStatus() {
        return status;
    }
}
