/*
 * Keeps the offline finger-reading parameters in one static Params object parsed from JSON; the
 * getters read whichever object is current, so after init every caller sees the new values.
 */
package com.dravaren.offlinefinger.config;

import com.google.gson.Gson;

/**
 * 离线指读参数: the JSON of device/fdsOfflineParameter. Until init reads one, every value is 0.
 */
public class FdsOfflineConfig {
    /**
     * Replaced as a whole by init and never changed field by field.
     */
    private static Params params = new Params();

    /**
     * Gson matches these fields to JSON keys by name; a key missing from the JSON leaves its field
     * at 0 in the new object, not at the previous value.
     */
    private static class Params {
        int flipType;
        int rotation;
        int kptHLower;
        int kptHUpper;
        int bboxHUpper;
        float bboxRatio;
        int topOffset;
        int bottomOffset;
    }

    /**
     * Empty JSON keeps the values already held.
     */
    public static void init(String json) {
        // Malformed JSON makes Gson throw JsonSyntaxException before params is touched, so the old
        // values remain.
        Params p = new Gson().fromJson(json, Params.class);
        if (p != null) {
            params = p;
        }
    }

    public static int getFlipType() {
        return params.flipType;
    }

    public static int getRotation() {
        return params.rotation;
    }

    public static int getKptHLower() {
        return params.kptHLower;
    }

    public static int getKptHUpper() {
        return params.kptHUpper;
    }

    public static int getBboxHUpper() {
        return params.bboxHUpper;
    }

    public static float getBboxRatio() {
        return params.bboxRatio;
    }

    public static int getTopOffset() {
        return params.topOffset;
    }

    public static int getBottomOffset() {
        return params.bottomOffset;
    }
}
