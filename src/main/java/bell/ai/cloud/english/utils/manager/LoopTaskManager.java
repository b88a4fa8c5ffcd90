/*
 * Runs queued background jobs, keyed by type, on a repeating timer for as long as any are queued.
 * putLoopTask adds entries and starts the timer. Each trigger walks the map, runs the job for each
 * known key and removes one-shot jobs once they run; the first trigger that finds the map empty
 * cancels the timer. The refresh job waits for user info, while shell jobs are skipped for a round
 * whenever the network check fails.
 */
package bell.ai.cloud.english.utils.manager;

import bell.ai.cloud.english.entity.LoopTask;
import bell.ai.cloud.english.http.task.PostFinishLessonTask;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.GsonUtil;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.OkDownloadUtils;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.TimerWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/***
 * @description 循环任务管理，当处于一种状态时可以统一控制
 * */
public class LoopTaskManager implements TimerWrapper.TimerWrapperCallback {
    private LoopTaskManager() {
    }

    public static LoopTaskManager getInstance() {
        return LoopTaskManager.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static LoopTaskManager instance = new LoopTaskManager();
    }

    public final String TAG = this.getClass().getSimpleName();
    public static final String TYPE_UNZIP = "unzip";
    public static final String TYPE_SHELL_TASK = "shell";
    public static final String TYPE_REFRESH_FINISH_COURSE = "course";
    public static final String TYPE_REFRESH_TASK = "refreshTask";
    /**
     * Milliseconds: 3 * 1000 = 3000, passed as both timing arguments of TimerWrapper.
     */
    public static final long intervalTime = 3 * 1000;
    private TimerWrapper timerWrapper;

    /**
     * ConcurrentHashMap lets trigger remove entries while it iterates and lets other threads add
     * jobs at the same time; its iterator does not throw on such changes.
     */
    private ConcurrentHashMap<String, LoopTask> taskHasMap = new ConcurrentHashMap<>();

    public void startLoopTask() {
        // The wrapper is created once and reused, and isStarting keeps a second start from being
        // issued while it runs.
        if (timerWrapper == null) {
            timerWrapper = new TimerWrapper(intervalTime, intervalTime, this);
        }
        Logger.d(TAG, "startLoopTask.");
        if (!timerWrapper.isStarting()) {
            timerWrapper.start();
        }
    }

    @Override
    public void trigger() {
        // Cancelling on an empty map stops the ticks; the next putLoopTask calls startLoopTask to
        // start them again.
        if (taskHasMap == null || taskHasMap.isEmpty()) {
            Logger.d(TAG, "no task.");
            timerWrapper.cancel();
            return;
        }

        for (Map.Entry<String, LoopTask> entry : taskHasMap.entrySet()) {
            LoopTask loopTask = entry.getValue();
            if (loopTask == null) {
                continue;
            }

            // This check comes before the network test, so the refresh job runs offline too. It
            // stays queued and is retried every tick until user info exists.
            if (entry.getKey().equals(TYPE_REFRESH_TASK)) {
                if (UserInfoManager.getInstance().getUserInfo() != null) {
                    OkDownloadUtils.getInstance().restoreUserTask(UserInfoManager.getInstance().getUserInfo().getMemberId());
                    removeLoopTask(entry.getKey());
                }
                continue;
            }

            // The network is checked per entry, so an offline round just leaves the remaining jobs
            // for the next tick.
            if (!DeviceUtil.checkNetwork()) {
                Logger.e(TAG, "no network.");
                continue;
            }
            if (entry.getKey().equals(TYPE_SHELL_TASK)) {
                Logger.d(TAG, "requestParams:" + GsonUtil.toJsonString(loopTask.requestParams));
                // One-shot: the job is removed as soon as the post call returns.
                CourseDownloadManager.getInstance().postFinishLesson((PostFinishLessonTask.RequestParams) loopTask.requestParams);
                removeLoopTask(entry.getKey());
            } else if (entry.getKey().equals(TYPE_REFRESH_FINISH_COURSE)) {
                // This entry is never removed here, so it keeps the map non-empty and the timer
                // running until removeLoopTask is called; the same holds for any key with no
                // branch.
                UserInfoManager.getInstance().getUserInfo();
            }
        }
    }

    /**
     * The same data is wrapped once for each given type. An existing key is not replaced, so the
     * first data wins: putLoopTask(a, "shell") followed by putLoopTask(b, "shell") before a tick
     * keeps a. The timer starts even when no type is passed, and it stops on the next empty tick.
     * A null type throws, because ConcurrentHashMap rejects null keys.
     */
    public <T> void putLoopTask(T tData, String... taskType) {
        if (taskHasMap == null) {
            return;
        }

        for (String s : taskType) {
            if (!taskHasMap.containsKey(s)) {
                Logger.d(TAG, "putLoopTask success.");
                taskHasMap.put(s, new LoopTask<>(tData));
            }
        }

        startLoopTask();
    }

    public void removeLoopTask(String taskType) {
        // A null or empty type is only logged, and an absent key is a no-op.
        if (StringUtils.isEmpty(taskType)) {
            Logger.e(TAG, "removeLoopTask error.");
            return;
        }

        if (taskHasMap != null && taskHasMap.containsKey(taskType)) {
            Logger.d(TAG, "remove LoopTask success.");
            taskHasMap.remove(taskType);
        }
    }
}
