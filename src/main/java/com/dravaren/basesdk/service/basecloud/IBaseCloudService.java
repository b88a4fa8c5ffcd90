/*
 * Contract for the SDK's cloud side: login, device and product configuration, book and card
 * lookups, image recognition, and record uploads. Every method except reLoginSync is asynchronous
 * and answers through its own callback, with the data on success or an error code and message on
 * failure. It extends IBaseService, so start and stop bracket its use.
 */
package com.dravaren.basesdk.service.basecloud;

import com.dravaren.basesdk.service.base.IBaseService;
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

import java.util.HashMap;

/**
 * 云服务接口: the SDK cloud requests, each answered through its callback on the main thread.
 */
public interface IBaseCloudService extends IBaseService {
    /**
     * The implementation stores the returned token before onLoginSuccess runs.
     */
    void login(String license, String appCode, String appVersion, String sdkVersion, LoginCallback callback);

    /**
     * Blocking re-login with the last credentials; must not run on the main thread.
     */
    void reLoginSync();

    void getDeviceParams(DeviceParamsCallback callback);

    void getEdgeConfig(String openId, EdgeConfigCallback callback);

    void getProductFunction(FunctionCallback callback);

    void getSkill(SkillCallback callback);

    void getCardGroup(CardGroupCallback callback);

    void getBookInfo(String bookId, BookInfoCallback callback);

    /**
     * isLibId is passed unchanged to the card query.
     */
    void getCardInfo(String cardId, int isLibId, CardInfoCallback callback);

    /**
     * The implementation sends only bookId and the device brand; securityId is accepted but not
     * used.
     */
    void getBookFingerData(int bookId, String securityId, GetBookFingerDataCallback callback);

    /**
     * The image bytes, extra params, and last fingertip point go out in one request. The callback
     * also receives the send time and the request duration.
     */
    void recognizeImage(byte[] imgData, HashMap<String, String> params, float lastX, float lastY, RecognizeCallback callback);

    /**
     * The json string is passed to the read-record upload unchanged.
     */
    void uploadReadRecord(String json, UploadReadRecordCallback callback);

    /**
     * The json string is passed to the trajectory upload unchanged; success returns the trajectory
     * id.
     */
    void uploadReport(String json, UploadReportCallback callback);
}
