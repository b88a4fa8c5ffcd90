package com.dravaren.vtbrsdk.download.listener;

import com.dravaren.vtbrsdk.download.DownloaderInfo;

/**
 * Events of a download task and of the unzip that follows it; tag is the task kind given to
 * DownloadMgr.startDownload.
 */
public interface IVTDownloadListener {
    void onStart(int id, int tag);

    void onFileSize(int id, long size, int tag);

    void onProgress(int id, int percent, int tag);

    void onComplete(int id, DownloaderInfo downloaderInfo, int tag);

    void onError(int id, int error, DownloaderInfo downloaderInfo, int tag);

    void onUnzipStart(int id, DownloaderInfo downloaderInfo, int tag);

    void onUnzipComplete(int id, DownloaderInfo downloaderInfo, int tag);

    void onUnzipError(int id, String unzipErrorMsg, DownloaderInfo downloaderInfo, int tag);
}
