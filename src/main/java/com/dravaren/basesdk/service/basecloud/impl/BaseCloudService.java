/*
 * Implements the cloud contract by subscribing a BaseObserver to each CloudService or
 * RecognizeService call and forwarding the outcome to the matching callback. Success passes on the
 * response data; failure passes on the code and message. Login also stores the returned token in
 * LoginCookieStore before reporting success, and recognition adds the send time and duration. The
 * object holds no state beyond the two service instances: stop calls cancelAll on both, and start
 * does nothing.
 */
package com.dravaren.basesdk.service.basecloud.impl;

import android.content.Context;

import com.dravaren.basesdk.network.base.BaseObserver;
import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.callback.CardGroupCallback;
import com.dravaren.basesdk.service.basecloud.callback.CardInfoCallback;
import com.dravaren.basesdk.service.basecloud.callback.DeviceParamsCallback;
import com.dravaren.basesdk.service.basecloud.callback.EdgeConfigCallback;
import com.dravaren.basesdk.service.basecloud.callback.FunctionCallback;
import com.dravaren.basesdk.service.basecloud.callback.GetBookFingerDataCallback;
import com.dravaren.basesdk.service.basecloud.callback.LoginCallback;
import com.dravaren.basesdk.service.basecloud.callback.RecognizeCallback;
import com.dravaren.basesdk.service.basecloud.callback.SkillCallback;
import com.dravaren.basesdk.service.basecloud.callback.UploadReadRecordCallback;
import com.dravaren.basesdk.service.basecloud.callback.UploadReportCallback;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.CardGroupEntity;
import com.dravaren.basesdk.service.basecloud.entity.CardInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;
import com.dravaren.basesdk.service.basecloud.entity.EdgeConfigEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.basecloud.entity.SkillEntity;
import com.dravaren.basesdk.service.basecloud.impl.cookie.LoginCookieStore;
import com.dravaren.basesdk.service.basecloud.impl.service.CloudService;
import com.dravaren.basesdk.service.basecloud.impl.service.RecognizeService;
import com.dravaren.basesdk.utils.DeviceUtils;
import com.dravaren.offlinefinger.entitys.LoginEntity;
import com.dravaren.offlinefinger.network.base.BaseEntityT;

import io.reactivex.annotations.Nullable;

import java.util.HashMap;
import java.util.List;

/**
 * 云服务实现: wraps CloudService and RecognizeService and turns their results into callbacks.
 */
public class BaseCloudService implements IBaseCloudService {
    /**
     * Both services are created with this object; stop cancels both of them.
     */
    private final CloudService cloudService = new CloudService();
    private final RecognizeService recognizeService = new RecognizeService();

    @Override
    public void login(String license, String appCode, String appVersion, String sdkVersion, final LoginCallback callback) {
        // Subscribing starts the request, and BaseObserver decides whether onSuccess or onFailure
        // runs.
        cloudService.login(license, appCode, appVersion, sdkVersion).subscribe(new BaseObserver<LoginEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<LoginEntity> t, long duringTime) {
                // The token is stored before the callback runs, so it is already in
                // LoginCookieStore when the caller sees success.
                LoginCookieStore.setToken(t.getData().getToken());
                callback.onLoginSuccess(t.getData());
            }

            @Override
            protected void onFailure(int code, String err) {
                // The code and message come from BaseObserver unchanged, and the same holds for
                // every failure branch below.
                callback.onLoginFail(code, err);
            }
        });
    }

    @Override
    public void reLoginSync() {
        // Delegates straight to CloudService.refreshLogin with no callback. It runs on the calling
        // thread, which the interface says must not be the main thread.
        cloudService.refreshLogin();
    }

    @Override
    public void getDeviceParams(final DeviceParamsCallback callback) {
        cloudService.getDeviceConfigParams().subscribe(new BaseObserver<DeviceConfigParamsEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<DeviceConfigParamsEntity> t, long duringTime) {
                // The response data is passed on as is; a success with no data reaches the caller
                // as null.
                callback.onGetDeviceParamsSuccess(t.getData());
            }

            @Override
            protected void onFailure(int code, String err) {
                callback.onGetDeviceParamsFail(code, err);
            }
        });
    }

    @Override
    public void getEdgeConfig(String openId, final EdgeConfigCallback callback) {
        // openId is forwarded to CloudService unchanged.
        cloudService.getEdgeConfig(openId).subscribe(new BaseObserver<EdgeConfigEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<EdgeConfigEntity> t, long duringTime) {
                callback.onGetEdgeConfigSuccess(t.getData());
            }

            @Override
            protected void onFailure(int code, String err) {
                // The callback names its arguments failCode and message, but they receive the same
                // code and text as every other failure.
                callback.onGetEdgeConfigFail(code, err);
            }
        });
    }

    @Override
    public void getProductFunction(final FunctionCallback callback) {
        // The product functions arrive as a list of integers and are passed on unchanged.
        cloudService.getProductFunctions().subscribe(new BaseObserver<List<Integer>>() {
            @Override
            protected void onSuccess(BaseEntityT<List<Integer>> t, long duringTime) {
                callback.onGetFunctionSuccess(t.getData());
            }

            @Override
            protected void onFailure(int code, String err) {
                callback.onGetFunctionFailure(code, err);
            }
        });
    }

    @Override
    public void getSkill(final SkillCallback callback) {
        // Follows the same pattern: the skill list from the response goes to the callback
        // unchanged.
        cloudService.listProductSkills().subscribe(new BaseObserver<List<SkillEntity>>() {
            @Override
            protected void onSuccess(BaseEntityT<List<SkillEntity>> t, long duringTime) {
                callback.onGetSkillSuccess(t.getData());
            }

            @Override
            protected void onFailure(int code, String err) {
                callback.onGetSkillFailure(code, err);
            }
        });
    }

    @Override
    public void getCardGroup(final CardGroupCallback callback) {
        // The card groups from the response go to the callback unchanged.
        cloudService.listCardGroups().subscribe(new BaseObserver<List<CardGroupEntity>>() {
            @Override
            protected void onSuccess(BaseEntityT<List<CardGroupEntity>> t, long duringTime) {
                callback.onGetCardGroupSuccess(t.getData());
            }

            @Override
            protected void onFailure(int code, String err) {
                callback.onGetCardGroupFailure(code, err);
            }
        });
    }

    @Override
    public void getBookInfo(String bookId, final BookInfoCallback callback) {
        // The book id stays a string here, unlike getBookFingerData, which takes an int.
        cloudService.getBookInfo(bookId).subscribe(new BaseObserver<BookInfoEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<BookInfoEntity> t, long duringTime) {
                callback.onGetBookSuccess(t.getData());
            }

            @Override
            protected void onFailure(int code, String err) {
                callback.onGetBookFail(code, err);
            }
        });
    }

    @Override
    public void getCardInfo(String cardId, int isLibId, final CardInfoCallback callback) {
        // cardId and isLibId are forwarded unchanged.
        cloudService.getCardInfo(cardId, isLibId).subscribe(new BaseObserver<CardInfoEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<CardInfoEntity> t, long duringTime) {
                callback.onGetCardInfoSuccess(t.getData());
            }

            @Override
            protected void onFailure(int code, String err) {
                // This callback's methods are named Failure and Failure-free Success variants, not
                // Fail like the book and device callbacks.
                callback.onGetCardInfoFailure(code, err);
            }
        });
    }

    /**
     * The request body carries the book id and the device type (CloudService.getBookFingerData);
     * the security id is not part of it.
     */
    @Override
    public void getBookFingerData(int bookId, String securityId, final GetBookFingerDataCallback callback) {
        // DeviceUtils.getDeviceBrand() fills the device-type argument, so the data requested
        // depends on the device the SDK runs on.
        cloudService.getBookFingerData(bookId, DeviceUtils.getDeviceBrand()).subscribe(new BaseObserver<BookFingerData>() {
            @Override
            protected void onSuccess(BaseEntityT<BookFingerData> t, long duringTime) {
                callback.onGetBookFingerDataSuccess(t.getData());
            }

            @Override
            protected void onFailure(int code, String err) {
                callback.onGetBookFingerDataFail(code, err);
            }
        });
    }

    /**
     * requestTime is taken when the request is sent; RecognizeControllerImpl drops book results
     * older than its latest request.
     */
    @Override
    public void recognizeImage(byte[] imgData, HashMap<String, String> params, float lastX, float lastY, final RecognizeCallback callback) {
        // Read before subscribing, so it holds the call time in epoch milliseconds, not the time
        // of the reply.
        final long requestTime = System.currentTimeMillis();
        // Arguments are reordered for RecognizeService: params first, then the image bytes, then
        // the last fingertip point.
        recognizeService.recognize(params, imgData, lastX, lastY).subscribe(new BaseObserver<RecognizeEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<RecognizeEntity> t, long duringTime) {
                // duringTime from BaseObserver becomes responseTime. For example, a call at 1000
                // ms that completes after 250 ms gives requestTime 1000 and responseTime 250.
                callback.onRecognizeSuccess(t.getData(), requestTime, duringTime);
            }

            @Override
            protected void onFailure(int code, String err) {
                callback.onRecognizeFail(code, err);
            }
        });
    }

    @Override
    public void uploadReadRecord(String json, final UploadReadRecordCallback callback) {
        // The upload reply has no data the caller needs, so it is typed Object and success calls
        // back with no value.
        cloudService.recordBook(json).subscribe(new BaseObserver<Object>() {
            @Override
            protected void onSuccess(BaseEntityT<Object> t, long duringTime) {
                callback.onUploadReadRecordSuccess();
            }

            @Override
            protected void onFailure(int code, String err) {
                callback.onUploadReadRecordFail(code, err);
            }
        });
    }

    @Override
    public void uploadReport(String json, final UploadReportCallback callback) {
        // The response data is a string, the trajectory id handed to onUploadReportSuccess.
        cloudService.reportTrajectory(json).subscribe(new BaseObserver<String>() {
            @Override
            protected void onSuccess(BaseEntityT<String> t, long duringTime) {
                callback.onUploadReportSuccess(t.getData());
            }

            @Override
            protected void onFailure(int code, String err) {
                callback.onUploadReportFail(code, err);
            }
        });
    }

    /**
     * Nothing to set up: both services exist from construction, so the context is ignored and may
     * be null.
     */
    @Override
    public void start(@Nullable Context context) {
    }

    @Override
    public void stop() {
        // Cancels the cloud requests and the recognition requests alike.
        cloudService.cancelAll();
        recognizeService.cancelAll();
    }
}
