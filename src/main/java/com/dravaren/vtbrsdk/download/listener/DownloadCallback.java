package com.dravaren.vtbrsdk.download.listener;

/**
 * Events of one NewDownloader, keyed by its download id; progress is in percent.
 */
public interface DownloadCallback {
    void onProgress(int downloadId, int progress);

    void onComplete(int downloadId);

    void onError(int downloadId, int errCode);

    void onFileSize(int downloadId, long fileSize);
}
