// Stand-in for OkGo 3's com.lzy.okgo.utils.IOUtils, written for this app: deletes a file or a
// whole folder tree.
package com.lzy.okgo.utils;

import java.io.File;

public class IOUtils {

    public static boolean delFileOrFolder(String path) {
        if (path == null) {
            return false;
        }
        return delFileOrFolder(new File(path));
    }

    /**
     * @return true when nothing is left at the path
     */
    public static boolean delFileOrFolder(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delFileOrFolder(child);
                }
            }
        }
        return file.delete();
    }
}
