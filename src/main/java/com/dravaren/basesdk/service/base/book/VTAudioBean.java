package com.dravaren.basesdk.service.base.book;

/**
 * 音频配置: a file of the book resources, whether it loops (1) and when it starts (seconds).
 * Sorting orders by start time.
 */
public class VTAudioBean implements Comparable<VTAudioBean> {
    private String fileName;
    private int loop;
    private float startAt;

    public String getFileName() {
        return fileName;
    }

    public int getLoop() {
        return loop;
    }

    public float getStartAt() {
        return startAt;
    }

    @Override
    public int compareTo(VTAudioBean o) {
        return Float.compare(startAt, o.startAt);
    }
}
