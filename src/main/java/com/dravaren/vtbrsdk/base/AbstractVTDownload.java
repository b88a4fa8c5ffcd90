package com.dravaren.vtbrsdk.base;

import com.dravaren.vtbrsdk.download.listener.IVTDownloadListener;

/**
 * A resource downloader used by VTDownloadMgr: one task per id, reported through
 * IVTDownloadCallback.
 */
public abstract class AbstractVTDownload {

    /**
     * Download and unzip events of a task, as IVTDownloadListener gives them.
     */
    public interface IVTDownloadCallback extends IVTDownloadListener {
    }

    public abstract void startDownload(String url, int tag, String dstPath, int id);

    public abstract void stopDownloadAll(boolean needReset);

    public abstract boolean hasCurrentTask(int id);
}
