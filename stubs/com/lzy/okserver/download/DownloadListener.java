// Stand-in for OkServer's com.lzy.okserver.download.DownloadListener, written for this app:
// callbacks of one download task, called on the main thread. A task keeps one listener per tag.
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.io.File;

public abstract class DownloadListener {

    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    /**
     * The task was queued by start() (status WAITING).
     */
    public abstract void onStart(Progress progress);

    /**
     * Bytes arrived, or the status changed (paused, finished, failed).
     */
    public abstract void onProgress(Progress progress);

    /**
     * The download failed; progress.exception holds the cause.
     */
    public abstract void onError(Progress progress);

    public abstract void onFinish(File file, Progress progress);

    /**
     * The task was removed.
     */
    public abstract void onRemove(Progress progress);
}
