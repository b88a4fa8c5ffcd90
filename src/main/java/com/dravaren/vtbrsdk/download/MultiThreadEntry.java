/*
 * Each instance extracts one entry of a shared ZipFile on a pool thread. run resolves the target
 * path and refuses entries that escape the output folder, then copies the bytes in 8 KB chunks and
 * reports each chunk's length so the caller can add up progress. An IOException, including the
 * ZipException raised for an escaping name, is logged and passed to onUnzipError by entry name,
 * and run then returns normally. The countdown in finally lets a thread waiting on the latch
 * continue once its count reaches zero.
 */
package com.dravaren.vtbrsdk.download;

import com.dravaren.basesdk.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Writes one zip entry to outputDirectory/name on a pool thread of ZipUtils.unzipMultiThread.
 * Directory entries write nothing (ZipUtils made the folders). A failed entry is reported to the
 * callback, and the latch is counted down for every entry, whatever happens.
 */
public class MultiThreadEntry implements Runnable {
    private static final String TAG = MultiThreadEntry.class.getSimpleName();

    private final CountDownLatch latch;
    private final ZipFile zipFile;
    private final ZipEntry zipEntry;
    private final String outputDirectory;
    private final ZipUtils.UnzipCallBack unzipCallBack;

    public MultiThreadEntry(CountDownLatch latch, ZipFile zipFile, ZipEntry zipEntry, String outputDirectory,
                            ZipUtils.UnzipCallBack unzipCallBack) {
        this.latch = latch;
        this.zipFile = zipFile;
        this.zipEntry = zipEntry;
        this.outputDirectory = outputDirectory;
        this.unzipCallBack = unzipCallBack;
    }

    @Override
    public void run() {
        try {
            if (!zipEntry.isDirectory()) {
                writeEntry();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "unzip " + zipEntry.getName() + " failed: " + e.getMessage());
            if (unzipCallBack != null) {
                unzipCallBack.onUnzipError(zipEntry.getName());
            }
        } finally {
            // In finally so a failed or directory entry still counts down; without it a thread
            // awaiting the latch could block.
            latch.countDown();
        }
    }

    private void writeEntry() throws IOException {
        File target = resolveEntry(outputDirectory, zipEntry.getName());
        try (InputStream in = zipFile.getInputStream(zipEntry);
             OutputStream out = new FileOutputStream(target)) {
            // read may fill less than the buffer, so only len bytes are written and reported each
            // pass.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                if (unzipCallBack != null) {
                    // Reports this chunk's length, not a running total; a 20000-byte entry read in
                    // full chunks reports 8192, 8192 and 3616.
                    unzipCallBack.getUnzipSize(len);
                }
            }
            out.flush();
        }
    }

    /**
     * Same check as ZipUtils: the entry must stay inside outputDirectory once ".." and links are
     * resolved.
     */
    private static File resolveEntry(String outputDirectory, String name) throws IOException {
        // getCanonicalPath drops the trailing separator added here, which is why prefix adds one
        // back.
        String basePath = new File(outputDirectory + File.separator).getCanonicalPath();
        File target = new File(outputDirectory + File.separator + name);
        String targetPath = target.getCanonicalPath();
        // The trailing separator stops a sibling such as /out2/x from passing a prefix test
        // against /out.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // equals lets a name that resolves to the folder itself pass; anything else must lie below
        // the prefix.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new ZipException("Entry is outside of the target dir: " + name);
        }
        return target;
    }
}
