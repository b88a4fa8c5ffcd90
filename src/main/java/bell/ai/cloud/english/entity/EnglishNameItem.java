package bell.ai.cloud.english.entity;

/**
 * One English name and the URL of its pronunciation.
 */
public class EnglishNameItem {
    private String name;
    private String voiceUrl;

    public EnglishNameItem(String name, String voiceUrl) {
        this.name = name;
        this.voiceUrl = voiceUrl;
    }

    public String getName() {
        return name;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }
}
