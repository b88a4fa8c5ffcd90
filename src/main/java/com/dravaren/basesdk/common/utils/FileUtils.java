/*
 * Small file-system helpers: recursive delete, folder creation, listing a folder sorted by
 * modification time, and writing a byte array into a folder that is created first. Failures come
 * back as false or null instead of exceptions, and the write failure is also logged through
 * LogUtils under the FileUtils tag.
 */
package com.dravaren.basesdk.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件工具
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteDir(File dir) {
        // A null reference or a path that doesn't exist returns false right away.
        if (dir == null || !dir.exists()) return false;
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are deleted depth-first and their results are ignored. If any child
                    // survives, the folder's own delete fails, so the returned value reports only
                    // the top entry.
                    deleteDir(child);
                }
            }
        }
        return dir.delete();
    }

    public static boolean createDir(String dirPath) {
        if (dirPath == null) return false;
        File dir = new File(dirPath);
        // An existing folder counts as success, and mkdirs also creates missing parents. A plain
        // file already at that path makes both checks false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The entries of a folder, oldest modification first; null when the folder can't be listed.
     */
    public static List<File> sortByTimeAscend(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) return null;
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Long.compare avoids the overflow that subtracting timestamps could cause.
                // Collections.sort is stable, so entries with equal times keep their listing
                // order.
                return Long.compare(o1.lastModified(), o2.lastModified());
            }
        });
        return list;
    }

    public static boolean saveFile(byte[] data, String dirPath, String fileName) {
        // The result is not checked. If the folder can't be made, opening the stream below throws
        // a FileNotFoundException, which is an IOException, so the method returns false.
        createDir(dirPath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dirPath, fileName));
            out.write(data);
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    // Close failures are swallowed, so a write that succeeded still returns true.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
