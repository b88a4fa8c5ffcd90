/*
 * Wraps the native fdslite-jni detector as one object shared by the whole process. getInstance
 * keeps the stored object while width, height, channels and license file match, and otherwise
 * frees it natively and builds a new one; numThreads and appCtx are not compared, so a call that
 * differs only there gets the old object. Native calls return status codes, which become
 * RuntimeExceptions here, while details stay in the native errno read by getErrno.
 */
package cn.dravaren.fdslite;

public class FDSLite
{
    static
    {
        System.loadLibrary("fdslite-jni");
    }

    private static FDSLite instance = null;  // singleton implementation

    public static FDSLite getInstance(Object appCtx, int width, int height, int channels, int numThreads, String licenseFile) throws Exception {
        // Any mismatch frees the old native object first, so the null check below then builds a
        // replacement.
        if (instance != null && (
                width != instance.width ||
                height != instance.height ||
                channels != instance.channels ||
                !licenseFile.equals(instance.license)
            )) deleteInstance();
        if (instance == null) instance = new FDSLite(appCtx, width, height, channels, numThreads, licenseFile);
        return instance;
    }

    public static void deleteInstance() {
        if (instance != null) {
            instance.nDestruct();
            instance = null;
        }
    }

    private FDSLite(Object appCtx, int width, int height, int channels, int numThreads, String licenseFile) throws Exception {
        this.width = width;
        this.height = height;
        this.channels = channels;
        this.license = licenseFile;
        int status = nConstruct(appCtx, width, height, channels, numThreads, licenseFile);

        // Only statuses 1 and 2 count as failures; any other value keeps the object.
        if (status == 1) throw new RuntimeException("Construction failed: invalid package/signature");  // pkg name invalid or signature invalid
        if (status == 2) throw new RuntimeException("Construction failed: check errno");
    }

    public int[] detect(byte[] nv21, String licenseData) throws Exception {
        int[] result = nDetect(nv21, licenseData);

        // Slot 0 holds the status; on success the whole array, status included, goes back to the
        // caller, which reads its values from the later slots.
        if (result[0] == 1) throw new RuntimeException("Detection failed: object not properly constructed");
        if (result[0] == 2) throw new RuntimeException("Detection failed: check errno");
        return result;
    }

    public static long getErrno() {
        return nGetErrno();
    }

    public void setRejection(int kl, int ku, int bu, double br) {
        nSetRejection(kl, ku, bu, br);
    }

    private int width, height, channels;
    private String license;

    private native int nConstruct(Object appContext, int width, int height, int channels, int numThreads, String licenseFile);

    private native void    nDestruct();

    private native int[] nDetect(byte[] nv21, String licenseData);

    private native static long nGetErrno();

    private native void    nSetRejection(int kl, int ku, int bu, double br);
}
