/*
 * Adapts the download contract onto one DownloadMgr built at construction; each of the three calls
 * passes its arguments through unchanged, so task ids, tags and reset handling all follow
 * DownloadMgr.
 */
package com.dravaren.vtbrsdk.base;

import android.content.Context;

import com.dravaren.vtbrsdk.download.DownloadMgr;

/**
 * AbstractVTDownload over DownloadMgr: multi-threaded HTTP download, then unzip into the app files
 * dir.
 */
public class RealVTDownload extends AbstractVTDownload {
    private final DownloadMgr mDownloadMgr;

    /**
     * The callback goes straight to DownloadMgr, so its events reach it without passing through
     * this class.
     */
    public RealVTDownload(Context context, IVTDownloadCallback callback) {
        mDownloadMgr = new DownloadMgr(context, callback);
    }

    @Override
    public void startDownload(String url, int tag, String dstPath, int id) {
        mDownloadMgr.startDownload(url, tag, dstPath, id);
    }

    @Override
    public void stopDownloadAll(boolean needReset) {
        mDownloadMgr.stopDownloadAll(needReset);
    }

    @Override
    public boolean hasCurrentTask(int id) {
        return mDownloadMgr.hasCurrentTask(id);
    }
}
