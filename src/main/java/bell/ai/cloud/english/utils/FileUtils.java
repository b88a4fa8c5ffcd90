/*
 * Resolves numeric directory types to folders under the app's storage root and builds file
 * operations on top of them. getOutputMediaFileDir turns a type, and optionally a sub-directory
 * such as a member id, into a directory that is created when missing. The cache size and clear
 * methods walk those per-member folders plus the system cache folders through the recursive
 * getFileSize and deleteFile. UnZipFolder extracts an archive into a chosen directory, and
 * saveBitmap stores a JPEG under the default type's avatar folder.
 */
package bell.ai.cloud.english.utils;

import android.content.Context;
import android.graphics.Bitmap;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.utils.manager.CourseDownloadManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 应用文件目录与文件操作。
 * 目录类型：3 课程资源下载（按用户），4 语音评测录音（按用户），5 绘本资源（按用户），6 课件预览资源，其它为 file。
 * 根目录为应用外部私有目录，没有时用内部 files 目录。
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Falls back to internal storage because getExternalFilesDir returns null when shared storage
     * is unavailable.
     */
    private static File getRootDir() {
        Context context = MainApplication.getContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root;
    }

    /**
     * Any type without a case, including the 0 used by saveBitmap, maps to "file", so all such
     * types share one folder.
     */
    private static String getTypeDirName(int type) {
        switch (type) {
            case 3:
                return "course";
            case 4:
                return "record";
            case 5:
                return "picturebook";
            case 6:
                return "preview";
            default:
                return "file";
        }
    }

    /**
     * 某类型的目录，不存在时创建。
     */
    public static File getOutputMediaFileDir(int type) {
        File dir = new File(getRootDir(), getTypeDirName(type));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 某类型目录下的子目录（一般是用户 id），不存在时创建。
     */
    public static File getOutputMediaFileDir(int type, String subDir) {
        // Goes through the one-argument overload so the type folder exists first; type 4 with
        // sub-directory 42 gives root/record/42.
        File dir = new File(getOutputMediaFileDir(type), subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 把 zip 解压到 outPathString 目录，已有同名文件会被覆盖。
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        Logger.d(TAG, "UnZipFolder:" + zipFileString + " -> " + outPathString);
        File outDir = new File(outPathString);
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        try {
            ZipEntry zipEntry;
            byte[] buffer = new byte[8192];
            // One buffer serves every entry; ZipInputStream.read returns -1 at the end of the
            // current entry, so the inner loop copies one entry and getNextEntry moves on.
            while ((zipEntry = inZip.getNextEntry()) != null) {
                File file = new File(outDir, zipEntry.getName());
                String outCanonical = outDir.getCanonicalPath();
                String fileCanonical = file.getCanonicalPath();
                // Only the target itself or paths below it pass; an entry named "../x" resolves
                // beside the target and aborts extraction with SecurityException, while files
                // already extracted stay in place.
                if (!fileCanonical.equals(outCanonical) && !fileCanonical.startsWith(outCanonical + File.separator)) {
                    throw new SecurityException("Zip entry outside target directory: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Archives may omit directory entries, so a file's parent folders are created here
                // as needed.
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // FileOutputStream truncates an existing file, which is how same-named files get
                // replaced.
                OutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    while ((len = inZip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            inZip.close();
        }
    }

    /**
     * 缓存大小：用户的课程、录音、绘本目录，预览目录，以及系统缓存目录。
     */
    public static long getCacheFileSize(String memberId) {
        Context context = MainApplication.getContext();
        long size = 0;
        // Types 3, 4 and 5 are counted per member, while the preview folder (type 6) is shared by
        // all members.
        size += getFileSize(getOutputMediaFileDir(3, memberId));
        size += getFileSize(getOutputMediaFileDir(4, memberId));
        size += getFileSize(getOutputMediaFileDir(5, memberId));
        size += getFileSize(getOutputMediaFileDir(6));
        size += getFileSize(context.getCacheDir());
        size += getFileSize(context.getExternalCacheDir());
        return size;
    }

    /**
     * 清除缓存：课程缓存（下载任务、课程与预览目录、存档）交给 CourseDownloadManager，
     * 再删用户的录音、绘本目录和系统缓存目录。
     */
    public static void deleteCacheFile(int memberId) {
        Context context = MainApplication.getContext();
        // The member id is then turned into a string to name the same per-member folders that
        // getCacheFileSize measures.
        CourseDownloadManager.getInstance().deleteAllDownloadFile(memberId);
        deleteFile(getOutputMediaFileDir(4, "" + memberId));
        deleteFile(getOutputMediaFileDir(5, "" + memberId));
        deleteFile(context.getCacheDir());
        deleteFile(context.getExternalCacheDir());
    }

    /**
     * Sums file lengths recursively; null, missing paths and directories that cannot be listed
     * count as 0 bytes.
     */
    private static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * 删除目录下的全部内容（目录本身保留），或删除单个文件。
     */
    private static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // A child is emptied before its own delete call because File.delete fails on a
                    // non-empty directory; for a plain file the recursive call has already removed
                    // it.
                    deleteFile(child);
                    child.delete();
                }
            }
        } else {
            file.delete();
        }
    }

    /**
     * 把裁剪后的头像存为 jpg，返回路径，失败返回 ""。
     */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        // Type 0 has no case, so the image lands in root/file/avatar; the millisecond timestamp
        // gives each save a new name.
        File file = new File(getOutputMediaFileDir(0, "avatar"), "avatar_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.e(TAG, "saveBitmap##error:" + e.getMessage(), e);
            // Any failure is logged and reported as the empty string rather than thrown.
            return "";
        }
    }
}
