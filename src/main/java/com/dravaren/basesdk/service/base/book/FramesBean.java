/*
 * One touchable zone: its id, an index, an extra-data string, the audio lists to play, and an
 * outline given as a shape type plus a list of x/y points. The index is the only field with a
 * setter, so callers can renumber zones after they are read.
 */
package com.dravaren.basesdk.service.base.book;

import java.util.List;

/**
 * 指读帧: one hot zone of a page with its shape and its audio. frameId -1 means no hot zone.
 */
public class FramesBean {
    private int frameId;
    private int index;
    private String extraData;
    private AudiosBean audios;
    private PositionBean position;

    public int getFrameId() {
        return frameId;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The only mutator in the class; every other field stays as it was read.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public String getExtraData() {
        return extraData;
    }

    public AudiosBean getAudios() {
        return audios;
    }

    public PositionBean getPosition() {
        return position;
    }

    /**
     * Three separate VTAudioBean lists. VTAudioBean sorts by start time, so callers can order each
     * list with Collections.sort.
     */
    public static class AudiosBean {
        private List<VTAudioBean> bgMusic;
        private List<VTAudioBean> effectSound;
        private List<VTAudioBean> voice;

        public List<VTAudioBean> getBgMusic() {
            return bgMusic;
        }

        public List<VTAudioBean> getEffectSound() {
            return effectSound;
        }

        public List<VTAudioBean> getVoice() {
            return voice;
        }
    }

    public static class PositionBean {
        private int shapeType;
        /**
         * The points of the outline. How they are read depends on shapeType, which this class does
         * not interpret.
         */
        private List<Shape> shape;

        public int getShapeType() {
            return shapeType;
        }

        public List<Shape> getShape() {
            return shape;
        }
    }

    public static class Shape {
        /**
         * Float coordinates; this class does not fix their unit or scale.
         */
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }
}
