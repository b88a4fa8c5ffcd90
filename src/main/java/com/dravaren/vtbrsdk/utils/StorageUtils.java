package com.dravaren.vtbrsdk.utils;

import java.io.File;

/**
 * Cache limit of the downloaded book resources.
 */
public class StorageUtils {
    /**
     * Cache limit in MB (VTBRConfigure.customizeCacheFileMBSize).
     */
    public static float cacheSize = 1024f;

    /**
     * True when the files under path take cacheSize MB or more, i.e. the cache is full.
     */
    public static boolean isCacheFull(String path) {
        long bytes = getDirSize(new File(path));
        return bytes / (1024f * 1024f) >= cacheSize;
    }

    private static long getDirSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }
}
