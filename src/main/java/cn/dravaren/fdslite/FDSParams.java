/*
 * Holds the settings FDSLogic reads: frame size, resize, flip and rotation, top and bottom trim,
 * rejection values and license path. The constructor sets one thread, no resize, no flip or
 * rotation, no trim and -1 for the four rejection values. Each setter returns this so calls can be
 * chained, and the validating ones throw IllegalArgumentException before any field changes.
 */
package cn.dravaren.fdslite;

public class FDSParams {
    public int width;
    public int height;
    public int channels;
    public int numThreads;

    public int rsWidth;    // resize width
    public int rsHeight;   // resize height
    public int flip;       // flip image when done resizing
    public int rotate;     // rotate image when done flipping
    public int topOffset;  // crop top after rotate
    public int bottomOffset; // crop bottom after top crop

    public int kl, ku, bu;
    public double br;

    /**
     * Stays null until setLicense; FDSLogic hands it to FDSLite.getInstance.
     */
    public String license;

    public FDSParams(int width, int height, int channels) {
        this.width = width;
        this.height = height;
        this.channels = channels;
        this.numThreads = 1;
        this.rsWidth = width;
        this.rsHeight = height;
        this.flip = 0;
        this.rotate = 0;
        this.topOffset = 0;
        this.bottomOffset = 0;
        this.kl = -1;
        this.ku = -1;
        this.bu = -1;
        this.br = -1;
    }

    public FDSParams setNumThreads(int numThreads) {
        this.numThreads = numThreads;
        return this;
    }

    public FDSParams setSize(int width, int height, int channels) {
        // Only single-channel input passes here, while the constructor takes any channel count
        // unchecked.
        if (width <= 0 || height <= 0 || channels != 1) throw new IllegalArgumentException();
        this.width = width;
        this.height = height;
        this.channels = channels;
        return this;
    }

    public FDSParams setLicense(String license) {
        this.license = license;
        return this;
    }

    public FDSParams setResize(int rsWidth, int rsHeight) {
        if (rsWidth <= 0 || rsHeight <= 0) throw new IllegalArgumentException();
        this.rsWidth = rsWidth;
        this.rsHeight = rsHeight;
        return this;
    }

    public FDSParams setRectify(int flip, int rotate) {
        // rectify resized image back to original image
        if (flip != 0 && flip != -1 && flip != 1 && flip != 2) throw new IllegalArgumentException();
        if (rotate != 0 && rotate != 90 && rotate != 180 && rotate != 270) throw new IllegalArgumentException();
        this.flip = flip;
        this.rotate = rotate;
        return this;
    }

    public FDSParams setCrop2(int topOffset, int bottomOffset) {
        // topOffset and bottomOffset applied after resize + rectify
        if (topOffset < 0 || bottomOffset < 0) throw new IllegalArgumentException();
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
        return this;
    }

    public FDSParams setRejection(int kl, int ku, int bu, double br) {
        this.kl = kl;
        this.ku = ku;
        this.bu = bu;
        this.br = br;
        return this;
    }
}
