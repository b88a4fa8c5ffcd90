package com.dravaren.vtbrsdk.audio.base;

/**
 * One sound to play, built with AudioItem.Builder.
 * type: 1 voice (default), 2 bgm, 3 effect, 4 view click.
 * srcType: 1 asset file name (default), 2 local file path, 3 URL.
 * startTime is in seconds from the start of its queue; a higher priority interrupts voice audio.
 * An item given only an id (a raw resource id, e.g. R.raw.x) and no url plays that raw resource,
 * through the "rawresource:///id" URL.
 */
public class AudioItem {
    private static final String RAW_RESOURCE_SCHEME = "rawresource:///";

    private String url;
    private int id;
    private int priority;
    private int type = 1;
    private boolean loop;
    private float startTime;
    private int srcType = 1;

    private AudioItem() {
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public int getType() {
        return type;
    }

    public boolean isLoop() {
        return loop;
    }

    public float getStartTime() {
        return startTime;
    }

    public int getSrcType() {
        return srcType;
    }

    @Override
    public String toString() {
        return "AudioItem{url=" + url + ", id=" + id + ", priority=" + priority + ", type=" + type
                + ", loop=" + loop + ", startTime=" + startTime + ", srcType=" + srcType + "}";
    }

    public static class Builder {
        private final AudioItem item = new AudioItem();

        public Builder setUrl(String url) {
            item.url = url;
            return this;
        }

        public Builder setId(int id) {
            item.id = id;
            return this;
        }

        public Builder setPriority(int priority) {
            item.priority = priority;
            return this;
        }

        public Builder setType(int type) {
            item.type = type;
            return this;
        }

        public Builder setLoop(boolean loop) {
            item.loop = loop;
            return this;
        }

        public Builder setStartTime(float startTime) {
            item.startTime = startTime;
            return this;
        }

        public Builder setSrcType(int srcType) {
            item.srcType = srcType;
            return this;
        }

        public AudioItem build() {
            AudioItem audio = new AudioItem();
            audio.url = item.url;
            audio.id = item.id;
            audio.priority = item.priority;
            audio.type = item.type;
            audio.loop = item.loop;
            audio.startTime = item.startTime;
            audio.srcType = item.srcType;
            if (audio.url == null && audio.id != 0) {
                audio.url = RAW_RESOURCE_SCHEME + audio.id;
                audio.srcType = 3;
            }
            return audio;
        }
    }
}
