package cn.dravaren.fdslite;

/**
 * Holds a Proc pipeline for one of two modes: mode 1 crops an RoI and scales it to a height that
 * is a multiple of 32, mode 2 resizes the whole frame. Every setter rebuilds the pipeline.
 */
public class Cut {
    private int width, height, channels, normHeight, dstWidth, dstHeight;
    private int flip, rotate;
    private double rx, ry, rw, rh;
    private Proc proc;
    private int mode; // 1 for RoI mode, 2 for scaling mode
    private int outputWidth, outputHeight;

    public Cut(int width, int height, int channels, int flip, int rotate) {
        this.proc = null;
        this.mode = 2;
        this.width = width;
        this.height = height;
        this.channels = channels;
        this.rx = 0;
        this.ry = 0;
        this.rw = 1;
        this.rh = 1;
        // Multiplying and then dividing by 32 leaves height unchanged, so output starts at the
        // full input size.
        this.normHeight = height * 32 / 32; // same as height
        this.dstWidth = width;
        this.dstHeight = height;
        this.flip = flip;
        this.rotate = rotate;
        constructProc();
    }

    public void setCropAndScale(double rx, double ry, double rw, double rh, int normHeight) {
        this.mode = 1;

        this.rx = rx;
        this.ry = ry;
        this.rw = rw;
        this.rh = rh;
        this.normHeight = normHeight * 32 / 32;
        constructProc();
    }

    public void setResize(int width, int height) {
        this.mode = 2;

        this.dstWidth = width;
        this.dstHeight = height;
        constructProc();
    }

    // RoI-based computation logic:
    // Step 1) Get original RoI according to roiX, roiY, roiWidth, roiHeight (in pixels).
    //      With x = roiX * width
    //           y = roiY * height
    //           w = roiWidth * width
    //           h = roiHeight * height
    // Step 2) Compute target size: targetHeight = normHeight, targetWidth = w / h * targetHeight
    // Step 3) Compute scale factor scale = targetHeight / h
    // Step 4) Resize RoI size to multiples of 32: aDstRoiHeight, aDstRoiWidth = multiples closest to
    //        scale * h and scale * w (tend to smaller ones)
    // Step 5) Convert destination RoI size to source RoI size: aSrcRoiHeight, aSrcRoiWidth = even numbers closest to
    //        aDstRoi* / scale (tend to smaller ones)

    private int[] computeAlignedRoi() {
        // Step 1
        int rawRoiHeight = (int)(this.height * this.rh);
        // rh * height must be at least one row, or scale below becomes infinite.
        int rawRoiWidth = (int)(this.width * this.rw);
        // Step 2-3
        double scale = (double)this.normHeight / rawRoiHeight;
        // Step 4
        int roiDstHeight = (int)(rawRoiHeight * scale + 0.5);
        // Example: 640x480 input, rw = rh = 0.5, normHeight 100 gives raw 320x240, scale 0.4167,
        // rounded sizes 133 wide and 100 high.
        int roiDstWidth = (int)(rawRoiWidth * scale + 0.5);
        // Rounds down to a multiple of 32: 100 -> 96 and 133 -> 128. Sizes under 32 become 0.
        int aDstRoiHeight = roiDstHeight / 32 * 32;
        int aDstRoiWidth = roiDstWidth / 32 * 32;
        // Step 5
        int aSrcRoiHeight = (int)(aDstRoiHeight / scale) & 0xFFFFFFFE;
        // Clearing the low bit rounds down to even: 96 / 0.4167 = 230.4 -> 230 and 128 / 0.4167 =
        // 307.2 -> 306.
        int aSrcRoiWidth = (int)(aDstRoiWidth / scale) & 0xFFFFFFFE;
        // Step 6: position
        int cropY = (int)(this.height * this.ry);
        // The crop origin is truncated but not aligned or clamped to the frame.
        int cropX = (int)(this.width * this.rx);
        return new int[] {
                cropX,
                cropY,
                aSrcRoiWidth,
                aSrcRoiHeight,
                aDstRoiWidth,
                aDstRoiHeight
        };
    }

    /**
     * Each call replaces proc; the previous native pipeline is freed only when its finalizer runs.
     */
    private void constructProc() {
        if (this.mode == 1) {
            int[] roi = computeAlignedRoi();
            int cropX = roi[0], cropY = roi[1], aSrcRoiWidth = roi[2], aSrcRoiHeight = roi[3];
            int aDstRoiWidth = roi[4], aDstRoiHeight = roi[5];

            // Step 7: Construct proc
            this.proc = new Proc();
            // Steps run crop, resize, rectify. The output size reported below is the resize target,
            // with width and height exchanged when rotate is 90 or 270.
            this.proc.addCrop(cropX, cropY, aSrcRoiWidth, aSrcRoiHeight);
            this.proc.addResize(aDstRoiWidth, aDstRoiHeight);
            this.proc.addRectify(this.flip, this.rotate);
            this.proc.build(this.width, this.height, this.channels);

            boolean swap = this.rotate == 90 || this.rotate == 270;
            this.outputWidth  = swap ? aDstRoiHeight : aDstRoiWidth;
            this.outputHeight = swap ? aDstRoiWidth : aDstRoiHeight;
        }
        else if (this.mode == 2) {
            this.proc = new Proc();
            this.proc.addResize(dstWidth, dstHeight);
            this.proc.addRectify(this.flip, this.rotate);
            this.proc.build(this.width, this.height, this.channels);

            boolean swap = this.rotate == 90 || this.rotate == 270;
            this.outputWidth  = swap ? dstHeight : dstWidth;
            this.outputHeight = swap ? dstWidth : dstHeight;
        }
        else throw new RuntimeException("Invalid cut mode");
    }

    public int[] getOutputSize() {
        return new int[] {
                this.outputWidth,
                this.outputHeight
        };
    }

    public byte[] forward(byte[] data) {
        return this.proc.forward(data, this.width, this.height, this.channels);
    }

    /**
     * Recomputes the RoI rather than caching it. In mode 2 it reports the whole frame.
     */
    public int[] getCrop() {
        if (this.mode == 1) {
            int[] roi = computeAlignedRoi();
            int cropX = roi[0], cropY = roi[1], aSrcRoiWidth = roi[2], aSrcRoiHeight = roi[3];
            return new int[] {
                    cropX,
                    cropY,
                    aSrcRoiWidth,
                    aSrcRoiHeight
            };
        }
        else return new int[] { 0, 0, this.width, this.height };
    }

    public int[] forward(int x, int y) {
        return this.proc.forward(x, y);
    }

    public int[] backward(int x, int y) {
        return this.proc.backward(x, y);
    }
}
