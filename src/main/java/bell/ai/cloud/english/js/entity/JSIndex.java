package bell.ai.cloud.english.js.entity;

/**
 * Current courseware page reported by H5.
 */
public class JSIndex {
    private int index;

    public int getIndex() {
        return index;
    }
}
