package bell.ai.cloud.english.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Singleton Handler bound to the main looper; the UI-thread twin of WorkerHandler.
 */
public class MainHandler extends Handler {

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return Singleton.instance;
    }

    public static class Singleton {
        public static final MainHandler instance = new MainHandler();
    }
}
