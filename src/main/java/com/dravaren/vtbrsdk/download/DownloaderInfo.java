package com.dravaren.vtbrsdk.download;

/**
 * What one download task fetches and where it writes: dstPath/fileName, fileSize in bytes (-1
 * when the server gives no length).
 */
public class DownloaderInfo {
    public int downloadId;
    public String url;
    public String dstPath;
    public String fileName;
    public long fileSize;
}
