/*
 * Coordinates file downloads for numbered tasks and reports each stage to an IVTDownloadListener.
 * startDownload clears old files, stops every running NewDownloader and launches new ones on
 * background threads, and the manager then receives their size, progress, completion and error
 * events as their DownloadCallback. Repeated starts of the same task index count as retries, each
 * with one thread fewer, until a budget of five is used up. mTag and the retry counters are shared
 * by all callbacks, so they describe the most recently started task. Firmware zips are unzipped
 * into the app files directory after completion, and entries leave mDownloaderList on completion,
 * error, end of unzip or when all downloads are stopped.
 */
package com.dravaren.vtbrsdk.download;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.vtbrsdk.download.listener.DownloadCallback;
import com.dravaren.vtbrsdk.download.listener.IVTDownloadListener;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.offlinefinger.utils.PathUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class DownloadMgr implements DownloadCallback {
    private static final String TAG = DownloadMgr.class.getSimpleName();

    public static final int TAG_APK = 1;
    public static final int TAG_FW = 2;
    public static final int TAG_STORY = 3;
    public static final int TAG_KNOWLEDGE = 4;
    public static final int DEFAULT_DOWNLOAD_THREAD_NUM = 5;
    private static final String TAG_APK_SUFFIX = "update.apk";
    private static final String TAG_FW_SUFFIX = ".zip";
    private static final String TAG_FW_TMP_SUFFIX = ".tmp";

    /**
     * Tag of the last started task; generateDownloader and every listener callback read it.
     */
    private int mTag;
    /**
     * Index of the last started task; a start with the same index is treated as a retry.
     */
    private int mPreviousTaskId;
    /**
     * Index whose .zip.tmp file the next startDownload deletes before this value is overwritten.
     */
    private int mCurrentDownloadTaskId;
    private int mDownloadThreadNum; // 下载失败重试的线程数
    private WeakReference<Context> mContext;
    private IVTDownloadListener downloadListener;
    private CountDownLatch latch;
    /**
     * Keyed by task index; hasCurrentTask reports a task as active as long as its entry is here,
     * including while a firmware zip is being unzipped.
     */
    public Map<Integer, NewDownloader> mDownloaderList;

    public DownloadMgr(Context context, IVTDownloadListener callback) {
        this.downloadListener = callback;
        this.mContext = new WeakReference<>(context);
        mTag = 0;
        mPreviousTaskId = 0;
        mCurrentDownloadTaskId = 0;
        mDownloadThreadNum = DEFAULT_DOWNLOAD_THREAD_NUM;
        mDownloaderList = new ConcurrentHashMap<>();
    }

    @SuppressLint("DefaultLocale")
    public synchronized void startDownload(@NonNull String url, int tag, String dstPath, int index) {
        LogUtils.d(TAG, String.format("startDownload[url=%s, tag=%d, dstPath=%s, index=%d]",
                url, tag,
                dstPath,
                index));
        // Re-enters the array overload; the monitor is reentrant, so the nested synchronized call
        // does not block.
        startDownload(new String[]{url}, tag, dstPath, index);
    }

    @SuppressLint("DefaultLocale")
    public synchronized void startDownload(@NonNull String[] url, int tag, String dstPath, int index) {
        LogUtils.d(TAG, String.format("startDownload[url=%s, tag=%d, dstPath=%s, index=%d]",
                Arrays.toString(url),
                tag,
                dstPath,
                index));
        if (url.length == 0) {
            LogUtils.e(TAG, "<startDownload> urls is empty");
            return;
        }

        // 下载自动重试
        if (mPreviousTaskId == index) {
            // Example: a fresh start of index 7 gives 5; four more starts of 7 give 4, 3, 2 and 1;
            // the sixth drops it to 0 and is refused. Since mPreviousTaskId starts at 0, a first
            // call with index 0 counts as a retry and gets 4.
            mDownloadThreadNum--;
            LogUtils.w(TAG, "<startDownload> it's a retry task, mDownloadThreadNum=" + mDownloadThreadNum);
        } else {
            mPreviousTaskId = index;
            mDownloadThreadNum = DEFAULT_DOWNLOAD_THREAD_NUM;
            LogUtils.w(TAG, "<startDownload> it's a new task, mDownloadThreadNum=" + mDownloadThreadNum);
        }

        // Once exhausted, the count keeps falling on further calls with the same index, so only a
        // different index, stopDownloadAll(true) or a completion restores it.
        if (mDownloadThreadNum <= 0) {
            LogUtils.e(TAG, "<startDownload> task=" + index + "has retry max times");
            return;
        }

        if (tag == TAG_APK) {
            // Only plain files directly inside dstPath are removed; subdirectories stay.
            clearDir(dstPath);
        }

        // 清理旧包
        deleteFile(new File(dstPath, index + TAG_FW_SUFFIX));
        // Must run before mCurrentDownloadTaskId is overwritten below, since it removes the
        // temporary file of the previously started task.
        deleteFile(new File(dstPath, mCurrentDownloadTaskId + TAG_FW_SUFFIX + TAG_FW_TMP_SUFFIX));

        mCurrentDownloadTaskId = index;
        // mTag must be set before generateDownloader, which picks the file name from it.
        mTag = tag;
        String bookDirPath = PathUtils.getBookFilesPath(mContext.get(), index);
        if (bookDirPath != null) {
            LogUtils.e(TAG, "<startDownload> deleteDir" + bookDirPath);
            // Emptying and recreating the book directory removes any earlier unzip.txt flag until
            // unzipFW writes a new one.
            FileUtils.deleteDir(new File(bookDirPath));
            FileUtils.createDir(bookDirPath);
        }
        if (downloadListener != null) {
            downloadListener.onStart(index, mTag);
        }
        // 停止已有线程
        stopDownloadAll();
        for (String s : url) {
            // Each downloader runs on its own thread, and the remaining retry budget doubles as
            // its thread count.
            NewDownloader downloader = generateDownloader(index, s, dstPath);
            mDownloaderList.put(index, downloader);
            // Start download
            new Thread(() -> downloader.start(mDownloadThreadNum)).start();
        }
    }

    public boolean hasCurrentTask(int inDownloadTaskId) {
        LogUtils.d(TAG, "check=" + mDownloaderList.containsKey(inDownloadTaskId));
        return mDownloaderList.containsKey(inDownloadTaskId);
    }

    public void stopDownload(int inDownloadTaskId) {
        NewDownloader downloader = mDownloaderList.get(inDownloadTaskId);
        if (downloader != null) {
            // Stops only; the entry stays in mDownloaderList, so hasCurrentTask still returns true
            // until a callback or stopDownloadAll removes it.
            downloader.stop();
        }
    }

    public synchronized void stopDownloadAll(boolean needReset) {
        // Resetting mPreviousTaskId makes the next start count as a new task with the full budget.
        if (needReset) {
            mDownloadThreadNum = DEFAULT_DOWNLOAD_THREAD_NUM;
            mPreviousTaskId = 0;
        }
        stopDownloadAll();
        LogUtils.d(TAG, "needReset=" + needReset + ", mDownloadThreadNum=" + mDownloadThreadNum);
    }

    private void stopDownloadAll() {
        LogUtils.d(TAG, "<stopDownloadAll-start size=" + mDownloaderList.size() + ", list=" + mDownloaderList);
        // Iterating a ConcurrentHashMap key set does not throw if entries change meanwhile; the
        // map is cleared only after every downloader has been told to stop.
        for (Integer key : mDownloaderList.keySet()) {
            NewDownloader downloader = mDownloaderList.get(key);
            if (downloader != null) {
                LogUtils.d(TAG, "<stopDownloadAll> id=" + key + " going stop");
                downloader.stop();
            }
        }
        LogUtils.e(TAG, "stopDownloadAll");
        mDownloaderList.clear();
    }

    private void zipCallBack(int progress) {

    }

    public static void clearDir(String path) {
        if (null == path) {
            return;
        }
        File fw = new File(path);
        if (fw.exists() && fw.isDirectory()) {
            File[] files = fw.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        }
    }

    public static void deleteFile(File file) {
        // Does nothing for null, missing paths or directories.
        if (file != null && file.exists() && file.isFile()) {
            // The file is first renamed to its path with the current milliseconds appended, and
            // the renamed file is deleted.
            File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(to);
            to.delete();
        }
    }

    @Override
    public void onProgress(int downloadTaskId, int progress) {
        LogUtils.d(TAG, "<onProgress> [downloadId=" + downloadTaskId + " progress=" + progress + "]");
        if (downloadListener != null) {
            downloadListener.onProgress(downloadTaskId, progress, mTag);
        }
    }

    @Override
    public void onComplete(int downloadTaskId) {
        NewDownloader completed = this.mDownloaderList.get(downloadTaskId);
        // A task already removed by stopDownloadAll or an earlier error is ignored, so no
        // completion reaches the listener.
        if (completed == null) {
            LogUtils.e(TAG, "<onComplete> task already removed, downloadId=" + downloadTaskId);
            return;
        }
        DownloaderInfo downloaderInfo = completed.getDownloaderInfo();
        if (downloadListener != null) {
            downloadListener.onComplete(downloadTaskId, downloaderInfo, mTag);
        }

        // 下载成功后恢复重试标志
        mDownloadThreadNum = DEFAULT_DOWNLOAD_THREAD_NUM;
        // The budget was just reset but mPreviousTaskId is kept, so restarting the same index
        // afterwards counts as a retry with four.
        LogUtils.e(TAG, "<onComplete> [downloadId=" + downloadTaskId + " , infoSize=" + downloaderInfo.fileSize + "]");

        // Firmware stays in the map until unzipFW finishes; other tags are removed now.
        if (mTag == TAG_FW) {
            unzipFW(downloaderInfo, downloadTaskId);
        } else {
            mDownloaderList.remove(downloadTaskId);
        }
    }

    @Override
    public void onError(int downloadTaskId, int errCode) {
        DownloaderInfo info = null;
        NewDownloader failed = mDownloaderList.get(downloadTaskId);
        // info stays null when the task was already removed, and the log then shows size 0.
        if (failed != null) {
            info = failed.getDownloaderInfo();
        }
        LogUtils.e(TAG, "<onError> [index=" + downloadTaskId + " , infoSize=" + (info != null ? info.fileSize : 0) + "]");
        if (downloadListener != null) {
            downloadListener.onError(downloadTaskId, errCode, info, mTag);
        }
        mDownloaderList.remove(downloadTaskId);
    }

    @Override
    public void onFileSize(int downloadTaskId, long fileSize) {
        if (downloadListener != null) {
            downloadListener.onFileSize(downloadTaskId, fileSize, mTag);
        }
    }

    private NewDownloader generateDownloader(int downloadTaskId, String inUrl, String inDstPath) {
        String fileName = "";
        // Firmware files are named after the task index, e.g. index 7 gives 7.zip; APK downloads
        // use update.apk; any other tag passes an empty name.
        if (mTag == TAG_FW) {
            fileName = downloadTaskId + TAG_FW_SUFFIX;
        } else if (mTag == TAG_APK) {
            fileName = TAG_APK_SUFFIX;
        }
        NewDownloader downloader = new NewDownloader(downloadTaskId, inUrl, inDstPath, fileName);
        downloader.setDownloadCallback(this);
        return downloader;
    }

    private void unzipFW(DownloaderInfo info, int downloadId) {
        if (downloadListener != null) {
            downloadListener.onUnzipStart(downloadId, info, mTag);
        }
        // The zip is read from where generateDownloader told the downloader to write it.
        String zipPath = info.dstPath + File.separator + info.fileName;
        LogUtils.d(TAG, "<unzipFW> start unzipMultiThread: " + zipPath);
        try {
            ZipUtils unzip = new ZipUtils();
            // Progress goes to zipCallBack, which ignores it; the contents go to the app files
            // directory, not to dstPath.
            unzip.unzipMultiThread(zipPath, PathUtils.getAppFilesDirPath(mContext.get()), progress -> zipCallBack(progress));
            LogUtils.d(TAG, "<unzipFW> unzipMultiThread complete: " + zipPath);

            // 1.删除压缩包
            deleteFile(new File(zipPath));
            // 2.创建标志
            String bookDirPath = PathUtils.getBookFilesPath(mContext.get(), downloadId);
            // The unzip.txt flag is written only after a successful unzip and only when a book
            // directory path exists.
            if (bookDirPath != null) {
                File unzipCompleteFlag = new File(bookDirPath, "unzip.txt");
                unzipCompleteFlag.createNewFile();
            }

            if (downloadListener != null) {
                downloadListener.onUnzipComplete(downloadId, info, mTag);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "<unzipFW> unzipMultiThread error: " + zipPath);
            // Any exception in the block, including from creating the flag or from the listener,
            // deletes the zip and is reported through onUnzipError with the path and message.
            LogUtils.e(TAG, "<unzipFW> exception: " + e.getMessage());

            // 1.删除压缩包
            deleteFile(new File(zipPath));
            String errorMsg = "[" + zipPath + "] unzipMultiThread exception: " + e.getMessage();
            if (downloadListener != null) {
                downloadListener.onUnzipError(downloadId, errorMsg, info, mTag);
            }
        }

        // Runs after both success and failure, ending the task.
        mDownloaderList.remove(downloadId);
    }
}
