package com.dravaren.vtbrsdk.listener;

/**
 * Resource download and unzip events of a book or card; isForeground is true when the id is the
 * one being recognized now.
 */
public interface IDownloadListener {
    void onDownloadPrepare(int id, boolean isForeground);

    void onDownloadStart(int id, boolean isForeground);

    void onDownloading(int progress, int id, boolean isForeground);

    void onDownloadEnd(int id, boolean isForeground);

    void onDownloadFail(int id, boolean isForeground);

    void onUnzipStart(int id, boolean isForeground);

    boolean onUnzipComplete(int id, boolean isForeground);

    void onUnzipError(int id, String errMsg, boolean isForeground);
}
