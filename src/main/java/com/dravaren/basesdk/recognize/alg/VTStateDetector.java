package com.dravaren.basesdk.recognize.alg;

import android.graphics.Bitmap;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

/**
 * 状态检测 (Java, no native algorithm): a frame is uploaded when it differs from the last
 * uploaded one, and only when the reply to the previous upload has arrived. The thresholds given
 * to the constructor are not used; only the frame size is.
 * Frames are NV21 (luma plane first); a frame with only the luma plane is handled as grey.
 */
public class VTStateDetector {
    // 采样网格
    private static final int GRID = 16;
    // 平均亮度差阈值 (0..255)
    private static final int DIFF_THRESH = 8;

    // 上传图像尺寸
    public static int retWidth;
    public static int retHeight;

    private final int width;
    private final int height;

    private int[] lastUploaded;
    private int[] current;
    private boolean changed;
    private boolean waitingReply;
    private int cardMode;
    private int state;
    private String bookId = "-1";
    private String pageId = "-1";
    private int fingerX = -1;
    private int fingerY = -1;
    private final Gson gson = new Gson();

    public VTStateDetector(int width, int height, int smearThresh, int wrongStripSpacingThresh, int wrongStripLengthThresh,
                           int retakeHardThresh, int retakeSoftThresh, int mClSpeed, int fullCloseClSpeed,
                           int mStableClThresh, int mStableFullCloseClThresh, int mStableClDenseThresh, int mClSkipFrame) {
        this.width = width;
        this.height = height;
    }

    /**
     * @return 1 when the frame differs from the last uploaded one, else 0.
     */
    public int detect(byte[] frame) {
        current = sample(frame);
        changed = lastUploaded == null || diff(current, lastUploaded) > DIFF_THRESH;
        return changed ? 1 : 0;
    }

    /**
     * deviceState 1 (reset) forgets the last uploaded frame, so the next frame goes up again.
     */
    public void updateImgState(int ret, int deviceState) {
        if (deviceState == 1) {
            lastUploaded = null;
            waitingReply = false;
            changed = true;
        }
    }

    /**
     * @return upload destination: 0 none, 3 book and finger (the service lowers it to 1 when
     * finger reading is off).
     */
    public int buildContext() {
        if (!changed || waitingReply) return 0;
        lastUploaded = current;
        waitingReply = true;
        return 3;
    }

    public String getJson() {
        AlgContextJson json = new AlgContextJson();
        json.state = state;
        json.cardMode = cardMode;
        json.bookId = bookId;
        json.pageId = pageId;
        json.fingerX = fingerX;
        json.fingerY = fingerY;
        return gson.toJson(json);
    }

    /**
     * The frame as a JPEG of the full frame size.
     */
    public byte[] getImage(byte[] frame) {
        int[] argb = new int[width * height];
        boolean hasChroma = frame.length >= width * height * 3 / 2;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = frame[j * width + i] & 0xff;
                int r = y, g = y, b = y;
                if (hasChroma) {
                    int uv = width * height + (j >> 1) * width + (i & ~1);
                    int v = (frame[uv] & 0xff) - 128;
                    int u = (frame[uv + 1] & 0xff) - 128;
                    r = clamp(y + (int) (1.402f * v));
                    g = clamp(y - (int) (0.344f * u + 0.714f * v));
                    b = clamp(y + (int) (1.772f * u));
                }
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        retWidth = width;
        retHeight = height;
        return out.toByteArray();
    }

    public void setCardMode(int mode) {
        cardMode = mode;
    }

    public void updateBrsState(String bookId, String pageId) {
        this.bookId = bookId;
        this.pageId = pageId;
        waitingReply = false;
    }

    public void updateBrsState(String bookId, String pageId, int state) {
        this.state = state;
        updateBrsState(bookId, pageId);
    }

    public void updateFdsState(int x, int y) {
        fingerX = x;
        fingerY = y;
        waitingReply = false;
    }

    private int[] sample(byte[] frame) {
        int[] grid = new int[GRID * GRID];
        for (int gy = 0; gy < GRID; gy++) {
            for (int gx = 0; gx < GRID; gx++) {
                int x = (gx * 2 + 1) * width / (GRID * 2);
                int y = (gy * 2 + 1) * height / (GRID * 2);
                int pos = y * width + x;
                grid[gy * GRID + gx] = pos < frame.length ? frame[pos] & 0xff : 0;
            }
        }
        return grid;
    }

    private static int diff(int[] a, int[] b) {
        long sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += Math.abs(a[i] - b[i]);
        }
        return (int) (sum / a.length);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    private static class AlgContextJson {
        int state;
        int cardMode;
        String bookId;
        String pageId;
        int fingerX;
        int fingerY;
    }
}
