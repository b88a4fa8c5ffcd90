// Stand-in for the SingSound speech engine's com.xs.SingEngine (a cloud speech-scoring engine, not
// served by any registry and not rebuilt): it goes through the engine's states (configured,
// created, warrant set, session started, stopped or cancelled) and calls the listener back in the
// engine's order, on its own thread. It records no audio and sends nothing to a scoring server, so
// every score it reports is 0 (nothing was assessed) and the volume it reports is 0.
//
// Results, for onRealTimeEval and onResult:
// {"userId": ..., "coreType": ..., "refText": ..., "eof": 0 (real-time) or 1 (final),
//  "result": {"overall": 0, "details": [{"char": <word of refText>, "score": 0}, ...]}}
// ("details" is empty in a real-time result: no word has been heard).
package com.xs;

import android.content.Context;

import com.constraint.CoreProvideTypeEnum;
import com.constraint.OffLineSourceEnum;
import com.constraint.ResultBody;
import com.xs.impl.OnRealTimeResultListener;
import com.xs.impl.WarrantIdNeedUpdateCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SingEngine {
    /** onEnd codes other than 0. */
    private static final int ERROR_NOT_CREATED = 1;
    private static final int ERROR_NO_WARRANT = 2;

    private final ExecutorService mCallbackThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "SingEngine");
            thread.setDaemon(true);
            return thread;
        }
    });

    private volatile OnRealTimeResultListener mListener;
    private WarrantIdNeedUpdateCallback mWarrantIdNeedUpdateCallback;
    private CoreProvideTypeEnum mServerType;
    private boolean mVolumeEnabled;
    private JSONObject mInitCfg;
    private JSONObject mStartCfg;
    private String mWarrantId;
    private long mWarrantExpireAt;
    private boolean mCreated;
    private boolean mStarted;

    private SingEngine() {
    }

    public static SingEngine newInstance(Context context) {
        return new SingEngine();
    }

    public void setListener(OnRealTimeResultListener listener) {
        mListener = listener;
    }

    public void setServerType(CoreProvideTypeEnum serverType) {
        mServerType = serverType;
    }

    /**
     * Folder where the engine keeps the recording of each session. The stand-in records nothing,
     * so nothing is written there.
     */
    public void setWavPath(String wavPath) {
    }

    /**
     * Resource language of the offline engine; only the cloud engine is used, so nothing changes.
     */
    public void setOffLineSource(OffLineSourceEnum source) {
    }

    /**
     * Sessions report the input volume through onUpdateVolume.
     */
    public void enableVolume() {
        mVolumeEnabled = true;
    }

    public JSONObject buildInitJson(String appKey, String secretKey) throws JSONException {
        return new JSONObject()
                .put("appKey", appKey)
                .put("secretKey", secretKey)
                .put("serverType", String.valueOf(mServerType));
    }

    public void setNewCfg(JSONObject initCfg) {
        mInitCfg = initCfg;
    }

    public void setWarrantIdNeedUpdateCallback(WarrantIdNeedUpdateCallback callback) {
        mWarrantIdNeedUpdateCallback = callback;
    }

    /**
     * Creates the engine with the init config; onReady follows.
     */
    public void createEngine() {
        synchronized (this) {
            mCreated = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                OnRealTimeResultListener listener = mListener;
                if (listener != null) {
                    listener.onReady();
                }
            }
        });
    }

    /**
     * @param warrantId warrant issued by the scoring service
     * @param expireAt  Unix time in seconds after which the warrant is no longer valid
     */
    public synchronized void setAuthInfo(String warrantId, long expireAt) {
        mWarrantId = warrantId;
        mWarrantExpireAt = expireAt;
    }

    /**
     * @param params the session request: coreType, refText and its options (e.g. feedback 1 for
     *               real-time results)
     */
    public JSONObject buildStartJson(String userId, JSONObject params) throws JSONException {
        return new JSONObject()
                .put("app", new JSONObject().put("userId", userId))
                .put("request", params);
    }

    public synchronized void setStartCfg(JSONObject startCfg) {
        mStartCfg = startCfg;
    }

    /**
     * Starts a session with the start config. Without a created engine, or without a warrant that
     * is still valid, the session does not start and onEnd reports the error; a missing or expired
     * warrant also asks the WarrantIdNeedUpdateCallback for a new one.
     */
    public void start() {
        final JSONObject startCfg;
        final int error;
        synchronized (this) {
            startCfg = mStartCfg;
            if (!mCreated) {
                error = ERROR_NOT_CREATED;
            } else if (mWarrantId == null || mWarrantId.isEmpty()
                    || mWarrantExpireAt * 1000 <= System.currentTimeMillis()) {
                error = ERROR_NO_WARRANT;
            } else {
                error = 0;
                mStarted = true;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                OnRealTimeResultListener listener = mListener;
                if (error == ERROR_NO_WARRANT && mWarrantIdNeedUpdateCallback != null) {
                    mWarrantIdNeedUpdateCallback.onWarrantIdNeedUpdate();
                }
                if (listener == null) {
                    return;
                }
                if (error == ERROR_NOT_CREATED) {
                    listener.onEnd(new ResultBody(ERROR_NOT_CREATED, "engine not created"));
                    return;
                }
                if (error == ERROR_NO_WARRANT) {
                    listener.onEnd(new ResultBody(ERROR_NO_WARRANT, "warrant id missing or expired"));
                    return;
                }
                listener.onBegin();
                if (mVolumeEnabled) {
                    listener.onUpdateVolume(0);
                }
                JSONObject request = startCfg == null ? null : startCfg.optJSONObject("request");
                if (request != null && request.optInt("feedback") == 1) {
                    listener.onRealTimeEval(result(startCfg, false));
                }
            }
        });
    }

    /**
     * Ends the running session: recording stops, then the final result and onEnd follow. Does
     * nothing when no session runs.
     */
    public void stop() {
        final JSONObject startCfg;
        synchronized (this) {
            if (!mStarted) {
                return;
            }
            mStarted = false;
            startCfg = mStartCfg;
        }
        post(new Runnable() {
            @Override
            public void run() {
                OnRealTimeResultListener listener = mListener;
                if (listener == null) {
                    return;
                }
                listener.onRecordStop();
                listener.onResult(result(startCfg, true));
                listener.onEnd(new ResultBody(0, "success"));
            }
        });
    }

    /**
     * Drops the running session without a result.
     */
    public void cancel() {
        synchronized (this) {
            if (!mStarted) {
                return;
            }
            mStarted = false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                OnRealTimeResultListener listener = mListener;
                if (listener != null) {
                    listener.onRecordStop();
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mCallbackThread.execute(runnable);
    }

    /**
     * The result of a session in which nothing was assessed: overall 0, and in a final result a
     * score of 0 for every word of the reference text.
     */
    private static JSONObject result(JSONObject startCfg, boolean eof) {
        try {
            JSONObject request = startCfg.optJSONObject("request");
            JSONObject app = startCfg.optJSONObject("app");
            String refText = request == null ? "" : request.optString("refText");
            JSONArray details = new JSONArray();
            if (eof) {
                for (String word : refText.trim().split("[\\s,.!?]+")) {
                    if (!word.isEmpty()) {
                        details.put(new JSONObject().put("char", word).put("score", 0));
                    }
                }
            }
            return new JSONObject()
                    .put("userId", app == null ? "" : app.optString("userId"))
                    .put("coreType", request == null ? "" : request.optString("coreType"))
                    .put("refText", refText)
                    .put("eof", eof ? 1 : 0)
                    .put("result", new JSONObject().put("overall", 0).put("details", details));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
