// Stand-in for OkServer's com.lzy.okserver.download.DownloadTask, written for this app: one
// download, run on OkDownload's thread pool. It resumes from progress.currentSize with an HTTP
// Range header into progress.folder, reports to its listeners on the main thread, and keeps its
// progress in DownloadManager's database at each change of status and about every 300 ms while
// loading.
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.utils.HttpUtils;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask {

    private static final long REFRESH_INTERVAL_MS = 300;
    private static final AtomicLong SEQUENCE = new AtomicLong();

    public final Progress progress;
    /**
     * Listeners by their tag; registering a listener replaces the one with the same tag.
     */
    public final Map<Object, DownloadListener> listeners = new ConcurrentHashMap<>();

    private final GetRequest<File> request;
    /**
     * The run queued or loading now; null when the task is not running. A run that is no longer
     * the current one stops without touching the progress.
     */
    private DownloadRunnable runnable;

    /**
     * A new task for the request, downloading into OkDownload's current folder.
     */
    public DownloadTask(String tag, GetRequest<File> request) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.folder = OkDownload.getInstance().getFolder();
        progress.date = System.currentTimeMillis();
        this.request = request;
    }

    /**
     * A task for progress read back from the database.
     */
    public DownloadTask(Progress progress) {
        this.progress = progress;
        this.request = OkGo.get(progress.url);
    }

    public DownloadTask priority(int priority) {
        progress.priority = priority;
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    public DownloadTask extra2(Serializable extra2) {
        progress.extra2 = extra2;
        return this;
    }

    /**
     * Writes the progress to the database.
     */
    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    /**
     * Removes the listener registered under this listener's tag.
     */
    public void unRegister(DownloadListener listener) {
        listeners.remove(listener.tag);
    }

    public void unRegister(String tag) {
        listeners.remove(tag);
    }

    /**
     * Queues a task that is new, paused or failed (status WAITING, onStart); other tasks are left
     * as they are.
     */
    public void start() {
        DownloadRunnable run;
        synchronized (this) {
            if (progress.status != Progress.NONE && progress.status != Progress.PAUSE && progress.status != Progress.ERROR) {
                return;
            }
            progress.status = Progress.WAITING;
            progress.exception = null;
            run = new DownloadRunnable(progress.priority);
            runnable = run;
            save();
        }
        post(listener -> listener.onStart(progress));
        OkDownload.getInstance().getThreadPool().execute(run);
    }

    /**
     * Stops a waiting or loading task (status PAUSE, onProgress); the downloaded part is kept.
     */
    public void pause() {
        synchronized (this) {
            if (!stop()) {
                return;
            }
            progress.status = Progress.PAUSE;
            save();
        }
        post(listener -> listener.onProgress(progress));
    }

    /**
     * Stops the task, deletes its file and downloads it again from the start.
     */
    public void restart() {
        synchronized (this) {
            stop();
            IOUtils.delFileOrFolder(progress.filePath);
            progress.status = Progress.NONE;
            progress.currentSize = 0;
            progress.totalSize = -1;
            progress.fraction = 0;
            save();
        }
        start();
    }

    /**
     * Stops the task and forgets it (task map and database), deleting its file when isDeleteFile
     * is true; the listeners get onRemove and are then dropped.
     */
    public void remove(boolean isDeleteFile) {
        synchronized (this) {
            if (stop()) {
                progress.status = Progress.PAUSE;
            }
        }
        OkDownload.getInstance().removeTask(progress.tag);
        DownloadManager.getInstance().delete(progress.tag);
        if (isDeleteFile) {
            IOUtils.delFileOrFolder(progress.filePath);
        }
        HttpUtils.runOnUiThread(() -> {
            for (DownloadListener listener : listeners.values()) {
                listener.onRemove(progress);
            }
            listeners.clear();
        });
    }

    /**
     * Takes the current run out of the queue or cancels its call. Caller holds the lock.
     *
     * @return true when the task was waiting or loading
     */
    private boolean stop() {
        DownloadRunnable run = runnable;
        if (run == null) {
            return false;
        }
        runnable = null;
        OkDownload.getInstance().getThreadPool().remove(run);
        if (run.call != null) {
            run.call.cancel();
        }
        return true;
    }

    private interface Callback {
        void call(DownloadListener listener);
    }

    private void post(Callback callback) {
        HttpUtils.runOnUiThread(() -> {
            for (DownloadListener listener : listeners.values()) {
                callback.call(listener);
            }
        });
    }

    private static String fileNameOf(String url, String tag) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl != null) {
            List<String> segments = httpUrl.pathSegments();
            String last = segments.get(segments.size() - 1);
            if (!last.isEmpty()) {
                return last;
            }
        }
        return String.valueOf(tag.hashCode());
    }

    /**
     * One run of the download. Higher priority leaves the pool's queue first, then the earlier.
     */
    private class DownloadRunnable implements Runnable, Comparable<DownloadRunnable> {
        final int priority;
        final long sequence = SEQUENCE.getAndIncrement();
        volatile Call call;

        DownloadRunnable(int priority) {
            this.priority = priority;
        }

        @Override
        public int compareTo(DownloadRunnable other) {
            if (priority != other.priority) {
                return priority > other.priority ? -1 : 1;
            }
            return Long.compare(sequence, other.sequence);
        }

        @Override
        public void run() {
            try {
                long start;
                synchronized (DownloadTask.this) {
                    if (runnable != this) {
                        return;
                    }
                    progress.status = Progress.LOADING;
                    start = progress.currentSize;
                    if (start > 0 && (progress.filePath == null || !new File(progress.filePath).exists())) {
                        start = 0;
                    }
                    call = request.headers("Range", "bytes=" + start + "-").getRawCall();
                }
                try (Response response = call.execute()) {
                    if (response.code() == 200) {
                        // The server sent the whole file.
                        start = 0;
                    } else if (response.code() != 206) {
                        throw new HttpException("download failed, response code " + response.code());
                    }
                    ResponseBody body = response.body();
                    File file;
                    synchronized (DownloadTask.this) {
                        if (runnable != this) {
                            return;
                        }
                        if (progress.fileName == null) {
                            progress.fileName = fileNameOf(progress.url, progress.tag);
                        }
                        new File(progress.folder).mkdirs();
                        file = new File(progress.folder, progress.fileName);
                        progress.filePath = file.getAbsolutePath();
                        if (start == 0 && file.exists()) {
                            file.delete();
                        }
                        long length = body.contentLength();
                        progress.totalSize = length == -1 ? -1 : start + length;
                        progress.currentSize = start;
                        progress.fraction = fraction();
                        save();
                    }
                    long lastRefresh = 0;
                    try (InputStream in = body.byteStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                        out.seek(start);
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            synchronized (DownloadTask.this) {
                                if (runnable != this) {
                                    return;
                                }
                                out.write(buffer, 0, len);
                                progress.currentSize += len;
                                progress.fraction = fraction();
                            }
                            long now = System.currentTimeMillis();
                            if (now - lastRefresh >= REFRESH_INTERVAL_MS) {
                                lastRefresh = now;
                                synchronized (DownloadTask.this) {
                                    if (runnable != this) {
                                        return;
                                    }
                                    save();
                                }
                                post(listener -> listener.onProgress(progress));
                            }
                        }
                    }
                    synchronized (DownloadTask.this) {
                        if (runnable != this) {
                            return;
                        }
                        runnable = null;
                        progress.totalSize = progress.currentSize;
                        progress.fraction = 1;
                        progress.status = Progress.FINISH;
                        save();
                    }
                    post(listener -> listener.onProgress(progress));
                    post(listener -> listener.onFinish(file, progress));
                }
            } catch (Throwable e) {
                synchronized (DownloadTask.this) {
                    if (runnable != this) {
                        return;
                    }
                    runnable = null;
                    progress.status = Progress.ERROR;
                    progress.exception = e;
                    save();
                }
                post(listener -> listener.onProgress(progress));
                post(listener -> listener.onError(progress));
            }
        }

        private float fraction() {
            return progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
        }
    }
}
