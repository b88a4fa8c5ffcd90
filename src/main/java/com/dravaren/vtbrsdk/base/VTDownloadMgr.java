package com.dravaren.vtbrsdk.base;

/**
 * Entry point of the recognizer for resource downloads; forwards to its AbstractVTDownload.
 */
public class VTDownloadMgr {
    private final AbstractVTDownload mDownload;

    public VTDownloadMgr(AbstractVTDownload download) {
        mDownload = download;
    }

    public void startDownload(String url, int tag, String dstPath, int id) {
        mDownload.startDownload(url, tag, dstPath, id);
    }

    public void stopDownloadAll(boolean needReset) {
        mDownload.stopDownloadAll(needReset);
    }

    public boolean hasCurrentTask(int id) {
        return mDownload.hasCurrentTask(id);
    }
}
