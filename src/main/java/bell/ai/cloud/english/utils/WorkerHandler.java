/*
 * A single Handler bound to a background HandlerThread that the static block starts, so everything
 * posted through getInstance runs in order on that one thread, off the main thread.
 */
package bell.ai.cloud.english.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class WorkerHandler extends Handler {

    private static final String TAG = WorkerHandler.class.getSimpleName();
    private static HandlerThread mWorkerHandlerThread;

    static {
        if (mWorkerHandlerThread == null) mWorkerHandlerThread = new HandlerThread(TAG);
        mWorkerHandlerThread.start();
    }

    private WorkerHandler() {
        super(mWorkerHandlerThread.getLooper());
    }

    public static WorkerHandler getInstance() {
        return Singleton.instance;
    }

    public static class Singleton {
        /**
         * The instance is created on first access to Singleton, after the outer class's static
         * block has started the thread, so getLooper returns a ready looper.
         */
        public static final WorkerHandler instance = new WorkerHandler();
    }
}
