// Stand-in for OkServer's com.lzy.okserver.OkDownload, written for this app: the download
// folder, the thread pool the downloads run on, and the tasks by tag.
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OkDownload {

    private String folder;
    /**
     * Runs the tasks, three at a time unless the core size is changed; waiting tasks leave the
     * queue by priority.
     */
    private final ThreadPoolExecutor threadPool;
    private final ConcurrentHashMap<String, DownloadTask> taskMap = new ConcurrentHashMap<>();

    private OkDownload() {
        folder = Environment.getExternalStorageDirectory() + File.separator + "download" + File.separator;
        threadPool = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
    }

    private static class SingletonHolder {
        private static final OkDownload instance = new OkDownload();
    }

    public static OkDownload getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The task with this tag, or a new one for the request, which downloads into the current
     * folder.
     */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        DownloadTask task = getInstance().taskMap.get(tag);
        if (task == null) {
            task = new DownloadTask(tag, request);
            getInstance().taskMap.put(tag, task);
        }
        return task;
    }

    /**
     * Makes tasks of stored progress (see DownloadManager.getAll) and adds those whose tag has no
     * task yet. Nothing runs after a restart, so a stored WAITING or LOADING task comes back
     * paused.
     */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> tasks = new ArrayList<>();
        for (Progress progress : progressList) {
            DownloadTask task = getInstance().taskMap.get(progress.tag);
            if (task == null) {
                if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
                    progress.status = Progress.PAUSE;
                }
                task = new DownloadTask(progress);
                getInstance().taskMap.put(progress.tag, task);
            }
            tasks.add(task);
        }
        return tasks;
    }

    public String getFolder() {
        return folder;
    }

    public OkDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    public DownloadTask getTask(String tag) {
        return taskMap.get(tag);
    }

    /**
     * Drops the task from the map; DownloadTask.remove calls this.
     */
    public DownloadTask removeTask(String tag) {
        return taskMap.remove(tag);
    }

    /**
     * Removes every task, with its file when isDeleteFile is true.
     */
    public void removeAll(boolean isDeleteFile) {
        for (DownloadTask task : new ArrayList<>(taskMap.values())) {
            task.remove(isDeleteFile);
        }
    }
}
