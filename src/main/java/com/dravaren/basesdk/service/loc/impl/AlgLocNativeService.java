package com.dravaren.basesdk.service.loc.impl;

import android.content.Context;

import com.dravaren.basesdk.service.loc.IAlgLocNativeService;
import com.dravaren.basesdk.service.loc.impl.alg.HitResult;
import com.dravaren.basesdk.service.loc.impl.alg.Point2f;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 定位服务 (Java, no native algorithm): the page is taken to fill the camera frame, so a point
 * in the frame maps to page coordinates as a fraction of the frame size (0..1). Hot spots are
 * polygons in the same page coordinates (x, y pairs; two points are read as a rectangle).
 */
public class AlgLocNativeService implements IAlgLocNativeService {
    private int frameWidth;
    private int frameHeight;
    @Nullable
    private String locReport;
    private float[][] hotSpots;

    @Override
    public void initParams(String locBinStr, String fdBinStr, String licenseFilePath, int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    @Nullable
    @Override
    public byte[] getLocBuff() {
        return locReport == null ? null : locReport.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public void locUnpack(@Nullable String locReportStr) {
        locReport = locReportStr;
    }

    @Override
    public Point2f[] locPoint(@NonNull Point2f[] points) {
        if (frameWidth <= 0 || frameHeight <= 0) return null;
        Point2f[] result = new Point2f[points.length];
        for (int i = 0; i < points.length; i++) {
            result[i] = new Point2f(points[i].x / frameWidth, points[i].y / frameHeight);
        }
        return result;
    }

    @Override
    public void setLocHotSpot(float[][] frameHotPoint, int[] frameHotStatus) {
        hotSpots = frameHotPoint;
    }

    /**
     * The indexes of the given shapes that contain the point.
     */
    @Override
    public int[] getAvailableFDFrameIndexes(float[][] transArray, int[] fIntArray, float x, float y) {
        List<Integer> hits = new ArrayList<>();
        if (transArray != null) {
            for (int i = 0; i < transArray.length; i++) {
                if (contains(transArray[i], x, y)) {
                    hits.add(i);
                }
            }
        }
        int[] result = new int[hits.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = hits.get(i);
        }
        return result;
    }

    /**
     * Hit test over the hot spots set last: HitId is the first spot containing the point. Without
     * a direct hit the spots closer than thre are listed (nearest first; only the nearest unless
     * multiFrames).
     */
    @Override
    public HitResult getAvailableFDHitResult(float x, float y, int mode, float thre, boolean multiFrames) {
        HitResult result = new HitResult();
        if (hotSpots == null) return result;
        for (int i = 0; i < hotSpots.length; i++) {
            if (contains(hotSpots[i], x, y)) {
                result.HitId = i;
                return result;
            }
        }
        List<float[]> near = new ArrayList<>(); // {index, distance}
        for (int i = 0; i < hotSpots.length; i++) {
            float d = distance(hotSpots[i], x, y);
            if (d <= thre) {
                near.add(new float[]{i, d});
            }
        }
        Collections.sort(near, new Comparator<float[]>() {
            @Override
            public int compare(float[] o1, float[] o2) {
                return Float.compare(o1[1], o2[1]);
            }
        });
        int n = multiFrames ? near.size() : Math.min(1, near.size());
        result.HitIdseq = new int[n];
        result.HitInnb = new int[n];
        result.HitNbdist = new float[n];
        for (int i = 0; i < n; i++) {
            result.HitIdseq[i] = (int) near.get(i)[0];
            result.HitInnb[i] = n;
            result.HitNbdist[i] = near.get(i)[1];
        }
        return result;
    }

    private static boolean contains(float[] shape, float x, float y) {
        if (shape == null || shape.length < 4) return false;
        if (shape.length < 6) {
            float left = Math.min(shape[0], shape[2]), right = Math.max(shape[0], shape[2]);
            float top = Math.min(shape[1], shape[3]), bottom = Math.max(shape[1], shape[3]);
            return x >= left && x <= right && y >= top && y <= bottom;
        }
        boolean inside = false;
        int n = shape.length / 2;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = shape[i * 2], yi = shape[i * 2 + 1];
            float xj = shape[j * 2], yj = shape[j * 2 + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Distance from the point to the shape's bounding box (0 inside it).
     */
    private static float distance(float[] shape, float x, float y) {
        if (shape == null || shape.length < 2) return Float.MAX_VALUE;
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < shape.length; i += 2) {
            left = Math.min(left, shape[i]);
            right = Math.max(right, shape[i]);
            top = Math.min(top, shape[i + 1]);
            bottom = Math.max(bottom, shape[i + 1]);
        }
        float dx = Math.max(Math.max(left - x, 0), x - right);
        float dy = Math.max(Math.max(top - y, 0), y - bottom);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public void start(@Nullable Context context) {
    }

    @Override
    public void stop() {
    }
}
