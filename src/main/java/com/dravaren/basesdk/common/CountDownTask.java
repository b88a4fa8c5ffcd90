package com.dravaren.basesdk.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 可暂停的单次定时任务: the runnable runs once on the main thread after the delay; pause keeps
 * the time left, resume waits only that long.
 */
public class CountDownTask {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;
    private long remaining;
    private long startAt;
    private boolean paused;

    private final Runnable fire = new Runnable() {
        @Override
        public void run() {
            Runnable r = task;
            task = null;
            paused = false;
            if (r != null) {
                r.run();
            }
        }
    };

    /**
     * Replaces any task still waiting.
     */
    public void start(long delayMs, Runnable runnable) {
        handler.removeCallbacks(fire);
        task = runnable;
        paused = false;
        remaining = Math.max(0, delayMs);
        startAt = SystemClock.uptimeMillis();
        handler.postDelayed(fire, remaining);
    }

    public void pause() {
        if (task == null || paused) return;
        handler.removeCallbacks(fire);
        remaining = Math.max(0, remaining - (SystemClock.uptimeMillis() - startAt));
        paused = true;
    }

    public void resume() {
        if (task == null || !paused) return;
        paused = false;
        startAt = SystemClock.uptimeMillis();
        handler.postDelayed(fire, remaining);
    }

    public void cancel() {
        handler.removeCallbacks(fire);
        task = null;
        paused = false;
    }

    /**
     * True while a task is counting down (not paused).
     */
    public boolean isRunning() {
        return task != null && !paused;
    }
}
