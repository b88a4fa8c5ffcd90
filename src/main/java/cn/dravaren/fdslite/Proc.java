/*
 * Java handle on a native image pipeline from proc-jni. The add methods append steps, build fixes
 * the pipeline, forward runs an image or a point through it and backward maps a point the other
 * way; callers in this package always add, then build, then forward. Native memory is freed only
 * in finalize, so it lives until garbage collection.
 */
package cn.dravaren.fdslite;

public class Proc {
    static {
        System.loadLibrary("proc-jni");
    }

    /**
     * No Java code here reads or writes it.
     */
    private long ptr;  // C++ ptr

    public Proc() {
        nConstruct();
    }

    @Override
    protected void finalize() throws Throwable {
        nDestruct();
    }

    public void addConvertColor() {
        nAddConvertColor();
    }

    public void addCrop(int x, int y, int w, int h) {
        nAddCrop(x, y, w, h);
    }

    public void addOffsetCrop(int top, int bottom, int left, int right) {
        nAddOffsetCrop(top, bottom, left, right);
    }

    public void addPad(int top, int bottom, int left, int right) {
        nAddPad(top, bottom, left, right);
    }

    public void addRectify(int flip, int rotate) {
        nAddRectify(flip, rotate);
    }

    public void addResize(int width, int height) {
        nAddResize(width, height);
    }

    public void addSquare() {
        nAddSquare();
    }

    public void build() {
        nBuild();
    }

    /**
     * FDSLogic uses the no-argument build and gives the size to forward on each call; Cut gives
     * the source size here and again to forward.
     */
    public void build(int width, int height, int channels) { nBuild(width, height, channels); }

    public byte[] forward(byte[] image, int width, int height, int channels) {
        return nForward(image, width, height, channels);
    }

    public int[] forward(int x, int y) { return nForward(x, y); }

    public int[] backward(int x, int y) {
        return nBackward(x, y);
    }

    private native void nConstruct();

    private native void nDestruct();

    private native void nAddConvertColor();

    private native void nAddCrop(int x, int y, int w, int h);

    private native void nAddOffsetCrop(int top, int bottom, int left, int right);

    private native void nAddPad(int top, int bottom, int left, int right);

    private native void nAddRectify(int flip, int rotate);

    private native void nAddResize(int width, int height);

    private native void nAddSquare();

    private native void nBuild();

    private native void nBuild(int width, int height, int channels);

    private native byte[] nForward(byte[] image, int width, int height, int channels);

    private native int[] nForward(int x, int y);

    private native int[] nBackward(int x, int y);
}
