// Stand-in for OkGo 3's com.lzy.okgo.model.Progress, written for this app: the state of one
// download task, as the app reads it and as the download database keeps it.
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    /**
     * currentSize / totalSize, from 0 to 1; 0 while the total size is unknown.
     */
    public float fraction;
    /**
     * -1 while unknown.
     */
    public long totalSize = -1;
    public long currentSize;
    public volatile int status = NONE;
    /**
     * Tasks with a higher priority leave the waiting queue first.
     */
    public int priority;
    /**
     * Creation time; the database lists tasks in this order.
     */
    public long date;
    /**
     * Cause of the last ERROR; not stored.
     */
    public transient Throwable exception;
    public Serializable extra1;
    public Serializable extra2;
}
