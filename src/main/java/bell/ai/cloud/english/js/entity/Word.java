package bell.ai.cloud.english.js.entity;

/**
 * The word H5 asks the speech engine to assess.
 */
public class Word {
    private String word;

    public String getWord() {
        return word;
    }
}
