/*
 * Wraps a SingEngine cloud speech-assessment engine in a bound Android service that scores a
 * user's spoken words or sentences. onCreate builds the engine on a background executor from the
 * stored user info and then requests an authorization id. Clients bind through startService and
 * call the binder's startAssess with the text and a mode. Two flags gate every start: one set by
 * the engine's onReady callback and one set by a successful authorization. Scores and volume from
 * engine callbacks are posted to the main thread and sent out through CommandSendUtils, while
 * timeouts, the sentence timer and word-mode scoring end a session through stop().
 */
package bell.ai.cloud.english.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import bell.ai.cloud.english.http.task.GetUserInfoTask;
import bell.ai.cloud.english.module.singengine.WordConfig;
import bell.ai.cloud.english.module.singengine.auth.GetWarrantIdTask;
import bell.ai.cloud.english.module.singengine.auth.SingEngineConfig;
import bell.ai.cloud.english.utils.CommandSendUtils;
import bell.ai.cloud.english.utils.CountDownTimerWrapper;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.FileUtils;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.MainHandler;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ThrottleUtils;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import com.constraint.CoreProvideTypeEnum;
import com.constraint.OffLineSourceEnum;
import com.constraint.ResultBody;
import com.xs.SingEngine;
import com.xs.impl.OnRealTimeResultListener;
import com.xs.impl.WarrantIdNeedUpdateCallback;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/**
 * One instance serves as the engine listener and as the countdown callback, so both kinds of
 * callback read and change the same accessMode, mWord and timer fields.
 */
public class SingSpeechAssessService extends Service implements OnRealTimeResultListener, CountDownTimerWrapper.CountDownTimerCallback {

    public final String TAG = getClass().getSimpleName();
    /**
     * Only sentence assessment creates this timer. start() destroys any old timer first, and
     * onFinish and onDestroy also destroy it and set it back to null.
     */
    private CountDownTimerWrapper mCountTimer;

    /**
     * Assigned on the executor thread inside initEngine, so it stays null until that task runs, or
     * for good if user info is missing. onDestroy sets it back to null.
     */
    private SingEngine mSingEngine = null;

    /**
     * The text to assess. In sentence mode start() may append a period to it.
     */
    private String mWord;

    @Override
    public void onBegin() {
        Logger.d(TAG, "begin.");
    }

    /**
     * 最终结果
     *
     * @param jsonObject
     */
    @Override
    public void onResult(JSONObject jsonObject) {
        // Only sentence mode (3) uses the final result. start() sets that mode itself whenever the
        // text contains a space or comma.
        if (accessMode == 3) {
            //句子测评结果
            int score = WordConfig.getResultScore(jsonObject);
            Logger.d(TAG, "onResult##score:" + score);
            MainHandler.getInstance().post(() -> CommandSendUtils.sendSpeechAssessResult(score));
        } else {
            Logger.d(TAG, "onResult.");
        }
    }

    /**
     * 实时结果
     */
    @Override
    public void onRealTimeEval(JSONObject jsonObject) {
        // Mode 2 ignores real-time scores. In mode 3 the posted task still computes and logs the
        // score but matches neither branch, so nothing is sent.
        if (accessMode == 2) {
            Logger.d(TAG, "onRealTimeEval##accessMode == 2 return.");
            return;
        }
        MainHandler.getInstance().post(() -> {
            //实时返回的结果
            int score = WordConfig.getScoreFeedback(jsonObject);
            Logger.d(TAG, "onRealTimeEval##score:" + score);
            if (accessMode == 0) {//单词测评结果
                // Word mode ends the session after the first real-time score it forwards.
                CommandSendUtils.sendSpeechAssessResult(score);
                stop();
            } else if (accessMode == 1) {//游戏单词测评
                // Game mode leaves the session running and forwards every real-time score it
                // receives.
                CommandSendUtils.sendSpeechAssessGameResult(score);
            }
        });
    }

    @Override
    public void onEnd(ResultBody resultBody) {
        int Code = resultBody.getCode();
        String msg = resultBody.getMessage();
        Logger.e(TAG, "onEnd:[" + Code + "]  message: " + msg);
    }

    @Override
    public void onUpdateVolume(int volume) {
        //添加声音强度回调
        if (!ThrottleUtils.intercept(300)) {
            MainHandler.getInstance().post(() -> {
                float mVoice = (volume / 100f) * 30;
                Logger.d(TAG, "onUpdateVolume:" + mVoice);
                CommandSendUtils.sendSpeechAssessVolume(mVoice);
            });
        }
    }

    @Override
    public void onFrontVadTimeOut() {
        // Front and back VAD timeouts and the record-length limit (below) all end the session the
        // same way, through stop().
        Logger.d(TAG, "onFrontVadTimeOut");
        stop();
    }

    @Override
    public void onBackVadTimeOut() {
        Logger.d(TAG, "onBackVadTimeOut");
        stop();
    }

    @Override
    public void onRecordingBuffer(byte[] bytes, int i) {
        //录音数据回调
    }

    @Override
    public void onRecordLengthOut() {
        Logger.d(TAG, "onRecordLengthOut");
        stop();
    }

    @Override
    public void onReady() {
        // startAssess checks this flag, so every start is refused until the engine reports that it
        // is ready.
        Logger.d(TAG, "onReady.");
        //SingEngine初始化成功，表示可以开始录音。
        mInitSingEngine = true;
    }

    @Override
    public void onPlayCompeleted() {
        Logger.d(TAG, "onPlayCompeleted: ");
    }

    @Override
    public void onRecordStop() {
        Logger.d(TAG, "onRecordStop.");
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // Fires 5000 ms after a sentence assessment starts. The work is posted to the main thread,
        // and the timer is destroyed and nulled so the next start() finds no stale timer.
        MainHandler.getInstance().post(() -> {
            // 超过设定的时间没有进行语音评测，关闭录音，停止评测
            stop();
            if (mCountTimer != null) {
                mCountTimer.destroy();
                mCountTimer = null;
            }
        });
    }

    /**
     * Both flags must be true before startAssess goes further. They are set from engine and
     * network callbacks and cleared in onDestroy.
     */
    private boolean mInitSingEngine;
    private boolean mAuthSuccess;

    /**
     * 开始评测
     */
    private void start() {
        // Builds the start parameters for the current mode, hands them to the engine and starts
        // it. Any JSON or engine exception is only printed, so the caller gets no result and no
        // error.
        try {
            JSONObject start_params = new JSONObject();
            // Mode 2 scores a fixed reference text with coreType en.pred.score and runs with no
            // timeout timer.
            if (accessMode == 2) {
                if (mCountTimer != null) {
                    mCountTimer.destroy();
                    mCountTimer = null;
                }
                String test_tx = "How to customize the Core competency skill area monitoring instruments by using the core criteria sub-categories you want to measure How to customize the Core competency skill area monitoring instruments by using the core criteria sub-categories you want to measure.How to customize the Core competency skill area monitoring instruments by using the core criteria sub-categories you want to measure.How to customize the Core competency skill area monitoring instruments by using the core criteria sub-categories you want to measure.How to customize the Core competency skill area monitoring instruments by using the core criteria sub-categories you want to measure.";
                start_params.put("coreType", "en.pred.score")
                        .put("rateScale", 0.8)
                        .put("rank", 100)
                        //评测文本
                        .put("refText", test_tx);
            } else {
                if (mCountTimer != null) {
                    mCountTimer.destroy();
                    mCountTimer = null;
                }
                // A space or a comma after trimming marks the text as a sentence. For example,
                // "apple" takes the word branch, while "good morning" becomes "good morning." and
                // switches to mode 3. The period check uses the trimmed text, but the period is
                // appended to the untrimmed text.
                if (mWord.trim().contains(" ") || mWord.trim().contains(",")) {//句子
                    if (!mWord.trim().endsWith(".")) {
                        mWord += ".";
                    }

                    // 句子测评超时后停止评测
                    mCountTimer = new CountDownTimerWrapper(5000, 1000, this);
                    // This overrides whatever mode the caller passed, so sentence scores always
                    // arrive through onResult.
                    accessMode = 3;
                    Logger.d(TAG, "句子测评");
                    start_params.put("coreType", "en.sent.score")
                            .put("syldet", 1)
                            .put("rateScale", 0.8)
                            .put("rank", 100)
                            //评测文本
                            .put("refText", mWord);

                } else {//词汇
                    // 单词重复多次组成评测文本
                    String word = mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + " " + mWord + ".";
                    Logger.d(TAG, "单词测评");
                    start_params.put("coreType", "en.word.score")
                            .put("syldet", 1)
                            .put("rateScale", 0.8)
                            .put("rank", 100)
                            //评测文本
                            .put("refText", word)
                            .put("feedback", 1);
                }
            }
            // The user id "guest" here is the same one used to request and sign the authorization
            // in getWarrantId.
            JSONObject cfg = mSingEngine.buildStartJson("guest", start_params);
            mSingEngine.setStartCfg(cfg);
            //开始评测
            mSingEngine.start();
            Logger.d(TAG, "开始语音评测");
            // The timer starts only after the engine has started, so the 5-second window runs from
            // the start of the session.
            if (mCountTimer != null) {
                mCountTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the engine has not been created yet. The binder's stopAssess also calls
     * this.
     */
    public void stop() {
        Logger.d(TAG, "停止检测.");
        if (mSingEngine != null) {
            mSingEngine.stop();
        }
    }

    // = ======================================== service ======================================== =

    @Override
    public void onCreate() {
        super.onCreate();
        // initEngine returns at once and builds the engine later, so onCreate finishes while
        // mSingEngine is still null.
        if (mSingEngine == null) {
            initEngine();
        }
    }

    /**
     * 启动服务
     *
     * @param mContext          上下文
     * @param serviceConnection 服务连接状态监听器
     */
    public static void startService(Context mContext, ServiceConnection serviceConnection) {
        // This binds rather than starts the service. BIND_AUTO_CREATE creates the service if
        // needed, and the connection receives mBinder from onBind.
        Intent intent = new Intent(mContext, SingSpeechAssessService.class);
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * onDestroy sets this to null, so an onBind after destruction returns null.
     */
    private SpeechAssessServiceBinder mBinder = new SpeechAssessServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * 执行引擎初始化
     */
    private void initEngine() {
        // If the user info or its config is missing, the task returns without creating an engine,
        // and every later startAssess is refused.
        DeviceUtil.EXECUTORS.execute(() -> {
            try {
                GetUserInfoTask.ResponseParams userInfo = UserInfoManager.getInstance().getUserInfo();
                if (userInfo == null || userInfo.getXianshengConfig() == null) {
                    Logger.e(TAG, "initEngine##error, UserInfo is null.");
                    return;
                }
                Logger.d(TAG, "initEngine.");
                //实例化SingEngine对象
                mSingEngine = SingEngine.newInstance(this);
                //添加实时语音回调
                mSingEngine.setListener(this);
                //设置云端引擎
                mSingEngine.setServerType(CoreProvideTypeEnum.CLOUD);

                //设置语音录制临时缓存路径
                mSingEngine.setWavPath(FileUtils.getOutputMediaFileDir(4,
                        UserInfoManager.getInstance().getUserInfo().getMemberId() + "").getPath());
                // The listener, server type, wav path, offline source, volume and init config are
                // all set before createEngine. Authorization is requested only after the engine
                // exists. The wav directory uses the member id from a second getUserInfo call.
                mSingEngine.setOffLineSource(OffLineSourceEnum.SOURCE_EN);
                //设置音量回调
                mSingEngine.enableVolume();
                //构建初始化配置
                JSONObject cfg_init = mSingEngine.buildInitJson(userInfo.getXianshengConfig().getAppId(), userInfo.getXianshengConfig().getAppSecret());
                //设置初始化配置
                mSingEngine.setNewCfg(cfg_init);
                //授权需要更新时重新获取
                mSingEngine.setWarrantIdNeedUpdateCallback(new WarrantIdNeedUpdateCallback() {
                    // When the engine asks for renewal, a new id is fetched using the userInfo
                    // captured when the engine was set up.
                    @Override
                    public void onWarrantIdNeedUpdate() {
                        // 重新获取授权
                        getWarrantId(userInfo);
                    }
                });
                //创建引擎
                mSingEngine.createEngine();
                //授权
                getWarrantId(userInfo);
            } catch (Exception e) {
                // mSingEngine may already be assigned when this catch runs, but startAssess still
                // needs both the ready flag and the auth flag.
                e.printStackTrace();
            }
        });
    }

    private GetWarrantIdTask getWarrantIdTask;

    /**
     * Reuses one task object across calls. The timestamp is whole seconds, so 1700000000123 ms
     * becomes "1700000000". The sign is built from that same timestamp, ip and user id, so those
     * values must match the ones sent in the request.
     */
    final void getWarrantId(GetUserInfoTask.ResponseParams userInfo) {
        if (userInfo == null || userInfo.getXianshengConfig() == null) {
            Logger.e(TAG, "UserInfo is null, forbid use SingSpeech Engine!!!");
            return;
        }
        if (getWarrantIdTask == null) {
            getWarrantIdTask = new GetWarrantIdTask();
        }
        String time = (int) (System.currentTimeMillis() / 1000) + "";
        String ip = "192.168.21.54";
        GetWarrantIdTask.RequestParams requestParams = new GetWarrantIdTask.RequestParams();
        requestParams.setRequestUrl(userInfo.getXianshengConfig().getUrl());
        requestParams.setUser_id("guest");
        requestParams.setAppid(userInfo.getXianshengConfig().getAppId());
        requestParams.setTimestamp(time);
        requestParams.setUser_client_ip(ip);
        requestParams.setRequest_sign(SingEngineConfig.getRequestSign(userInfo.getXianshengConfig().getAppSecret(), userInfo.getXianshengConfig().getAppId(), time, ip, "guest"));
        getWarrantIdTask.setRequestParams(requestParams).setConsumer(new Consumer<GetWarrantIdTask.ResponseParams>() {
            @Override
            public void accept(GetWarrantIdTask.ResponseParams responseParams) throws Exception {
                // A response that arrives after onDestroy finds the engine null and is ignored. A
                // non-numeric expire_at makes parseLong throw inside this consumer, and the auth
                // flag stays unchanged.
                if (mSingEngine != null) {
                    Logger.d(TAG, "SingEngine auth expire_at:" + responseParams.getExpire_at());
                    //将所授权id导入SingEngine
                    mSingEngine.setAuthInfo(responseParams.getWarrant_id(), Long.parseLong(responseParams.getExpire_at()));
                    mAuthSuccess = true;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failure clears the auth flag, so starts are refused until a later
                // authorization succeeds.
                mAuthSuccess = false;
                Logger.e(TAG, "getWarrantId##error -> " + throwable.getMessage(), throwable);
            }
        }).run();
    }

    @Override
    public void onDestroy() {
        // Clears both gate flags, cancels the engine and detaches the listener so no more
        // callbacks reach this instance. It then cancels any pending authorization task and
        // destroys the timer.
        super.onDestroy();
        Logger.d(TAG, "onDestroy.");
        mInitSingEngine = false;
        mAuthSuccess = false;
        //销毁实例
        if (mSingEngine != null) {
            mSingEngine.cancel();
            mSingEngine.setListener(null);
            mSingEngine = null;
        }

        if (getWarrantIdTask != null) {
            getWarrantIdTask.cancelUseCase();
            getWarrantIdTask = null;
        }
        if (mCountTimer != null) {
            mCountTimer.destroy();
            mCountTimer = null;
        }
        mBinder = null;
    }

    /**
     * 语音评测模式
     * 0 : 单词测评
     * 1 : 游戏单词测评
     * 2 : 固定文本预测评分
     * 3 : 句子测评
     */
    private int accessMode = 0;

    /**
     * Gives bound clients start and stop control. It is an inner class, so it works directly on
     * the service's fields.
     */
    public class SpeechAssessServiceBinder extends Binder {

        public void startAssess(String word, int accessMode) {
            Logger.i(TAG, "startAssess word:" + word + " mode:" + accessMode);
            // Any running session is stopped first. The mode is stored before the checks below, so
            // even a refused start changes accessMode.
            stopAssess();
            SingSpeechAssessService.this.accessMode = accessMode;
            // The start is refused if the text is empty, the engine is missing, the engine has not
            // reported ready, or authorization has not succeeded. A refusal is only logged, and
            // the caller gets no callback.
            if (StringUtils.isEmpty(word) || mSingEngine == null || !mInitSingEngine || !mAuthSuccess) {
                Logger.e(TAG, "startAssess##error.");
                return;
            }
            SingSpeechAssessService.this.mWord = word;
            SingSpeechAssessService.this.start();
        }

        public void stopAssess() {
            SingSpeechAssessService.this.stop();
        }
    }
}
