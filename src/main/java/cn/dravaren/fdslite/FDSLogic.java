/*
 * Runs one detection pass per frame: a Proc pipeline resizes, flips or rotates, trims top and
 * bottom rows and converts NV21 to RGB, the shared FDSLite detector runs on that buffer, and found
 * points go back through the pipeline's backward mapping. FDSParams is held by reference and
 * supplies every setting.
 */
package cn.dravaren.fdslite;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class FDSLogic {
    // Class to adapt FDSLite with given parameters.
    // Handles rotation of input / output images and does conversion of NV21 -> RGB.

    private FDSParams params;
    private Proc proc;
    private FDSLite fds;

    public FDSLogic(Context ctx, FDSParams params) {
        this.proc = null;
        this.fds = null;
        this.params = params;

        this.proc = new Proc();
        this.proc.addResize(params.rsWidth, params.rsHeight);
        this.proc.addRectify(params.flip, params.rotate);
        this.proc.addOffsetCrop(params.topOffset, params.bottomOffset, 0, 0);
        this.proc.addConvertColor();  // NV21 -> RGB
        this.proc.build();

        int fdsWidth = 0, fdsHeight = 0;
        // For 0 or 180 the offsets come off the resized height. Example: 640x480, offsets 40 and
        // 40, gives 640x400.
        if (params.rotate == 0 || params.rotate == 180) {
            fdsWidth = params.rsWidth;
            fdsHeight = params.rsHeight - params.topOffset - params.bottomOffset;
        }
        // For 90 or 270 the axes swap first: the same 640x480 with offsets 40 and 40 gives
        // 480x560.
        if (params.rotate == 90 || params.rotate == 270) {
            fdsWidth = params.rsHeight;
            fdsHeight = params.rsWidth - params.topOffset - params.bottomOffset;
        }
        try {
            // Three channels because the pipeline ends in RGB. Other FDSLogic objects with equal
            // size, channels and license share this native detector.
            this.fds = FDSLite.getInstance(ctx, fdsWidth, fdsHeight, 3, params.numThreads, params.license);
            this.fds.setRejection(params.kl, params.ku, params.bu, params.br);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FDSLogic", "construction errno = " + FDSLite.getErrno());
            throw new RuntimeException(e.getMessage());
        }
    }

    public static long getErrno() {
        return FDSLite.getErrno();
    }

    public void setImageSize(int width, int height, int channels) {
        this.params.setSize(width, height, channels);
    }

    /**
     * Frees the process-wide instance, so other FDSLogic objects sharing it are affected too; this
     * object's detect then throws "fds is null".
     */
    public void destruct() {
        FDSLite.deleteInstance();
        this.fds = null;
    }

    public Point[] detect(byte[] nv21, String licenseData, long[] timing) {
        // create proc
        this.proc = new Proc();
        this.proc.addResize(params.rsWidth, params.rsHeight);
        this.proc.addRectify(params.flip, params.rotate);
        this.proc.addOffsetCrop(params.topOffset, params.bottomOffset, 0, 0);
        this.proc.addConvertColor();  // NV21 -> RGB
        this.proc.build();

        if (this.fds == null) throw new RuntimeException("fds is null");

        try {
            // do preprocessing
            long pt1 = SystemClock.uptimeMillis();
            // timing needs at least two slots: [0] gets preprocessing time and [1] detection time,
            // in milliseconds.
            byte[] rgbTensor = this.proc.forward(nv21, params.width, params.height, params.channels);
            long pt2 = SystemClock.uptimeMillis();
            timing[0] = pt2 - pt1;

            // perform detection
            long ft1 = SystemClock.uptimeMillis();
            int[] result = this.fds.detect(rgbTensor, licenseData);
            long ft2 = SystemClock.uptimeMillis();
            timing[1] = ft2 - ft1;

            // rectify output
            Point lrPos = new Point(-1, -1);
            Point rrPos = new Point(-1, -1);
            // -1 in slot 1 or 4 marks a missing point, which stays (-1, -1) and is not mapped.
            if (result[1] != -1) {
                int[] lrTmp = this.proc.backward(result[1], result[2]);
                lrPos = new Point(lrTmp[0], lrTmp[1]);
            }
            if (result[4] != -1) {
                int[] rrTmp = this.proc.backward(result[4], result[5]);
                rrPos = new Point(rrTmp[0], rrTmp[1]);
            }
            // Slots 3 and 6 are paired into the third Point as given, with no mapping.
            return new Point[] {
                    lrPos,
                    rrPos,
                    new Point(result[3], result[6])
            };

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FDSLogic", "[vt] detection errno = " + FDSLite.getErrno());
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Applies the flip and then the rotation from params, using params.width and height, not the
     * resize size. Example: width 640, height 480, flip 0, rotate 90 maps (10, 20) to (459, 10). A
     * -1 in either coordinate returns the point unchanged.
     */
    public float[] rectifyPoint(int x, int y) {
        if (x != -1 && y != -1) {
            int width = params.width, height = params.height;
            // rectify flip
            switch (params.flip) {
                // -1 mirrors both axes, 1 only y, 2 only x.
                case -1:
                    x = width - 1  - x;
                    y = height - 1 - y;
                    break;
                case 1:
                    y = height - 1 - y;
                    break;
                case 2:
                    x = width - 1  - x;
                    break;
                default:
                    break;
            }
            // rectify rotate
            int x0 = x, y0 = y;
            switch (params.rotate) {
                case 90: // ↷
                    x = height - 1 - y0;
                    y = x0;
                    break;
                case 180:
                    x = width - 1  - x0;
                    y = height - 1 - y0;
                    break;
                case 270: // ↺
                    x = y0;
                    y = width - 1 - x0;
                    break;
            }
        }
        return new float[] { x, y };
    }
}
