package com.dravaren.vtbrsdk.download.listener;

/**
 * Unzip progress in percent.
 */
public interface ZipProgressCallback {
    void progressUpdate(int progress);
}
