/*
 * Runs the licence login and three follow-up setup requests, and reports the outcome through one
 * InitializeCallback. authLicense derives a license and app code from the auth code and device
 * data, then logs in. On success it stores the token, open id and verification. Unless the trial
 * flag is set or the presenter is already initialised, it clears three completion flags and fires
 * the skills, device-params and FDS-params requests. Each success sets its flag and calls
 * onSendInitSuccess, which fires onInitSuccess only once all three are set. Any failure is
 * reported at once.
 */
package com.dravaren.offlinefinger.login;

import android.content.Context;
import android.util.ArrayMap;

import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.basesdk.login.LicenseGenerator;
import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;
import com.dravaren.basesdk.utils.DeviceUtils;
import com.dravaren.offlinefinger.config.FdsOfflineConfig;
import com.dravaren.offlinefinger.entitys.LoginEntity;
import com.dravaren.offlinefinger.entitys.SkillEntity;
import com.dravaren.offlinefinger.login.callback.InitializeCallback;
import com.dravaren.offlinefinger.login.info.LoginInfoStore;
import com.dravaren.offlinefinger.network.ClientService;
import com.dravaren.offlinefinger.network.base.BaseEntityT;
import com.dravaren.offlinefinger.network.base.BaseObserver;
import com.dravaren.offlinefinger.network.cookie.LoginCookieStore;
import com.dravaren.offlinefinger.utils.LogUtils;
import com.dravaren.offlinefinger.utils.SharedPrefsUtils;

import java.util.List;

public class LoginPresenter implements ILoginPresenter {
    private static final String TAG = LoginPresenter.class.getSimpleName();
    private ClientService clientService;
    /**
     * generateLoginInfo fills this map under KEY_LICENSE, KEY_APPCODE and KEY_DEVICEID. The login
     * call and the device-id save read the values back by those keys.
     */
    private ArrayMap<String, String> loginInfo = new ArrayMap<>();
    private Context mContext;
    private InitializeCallback mCallback;
    private boolean mInitFlag = false;
    private static final String KEY_LICENSE = "license";
    private static final String KEY_APPCODE = "appCode";
    private static final String KEY_DEVICEID = "deviceId";
    private static final String SPLIT_STR = "&_split_&";
    private static final String ERR_MSG_GENERATE_LOGIN_INFO = "generate login info error";
    private static final String ERR_MSG_GET_PARAMS = "get device params error";
    //3个请求标志 都为true 即上报成功
    private boolean flag_getDeviceParams_completed = false;
    private boolean flag_getSkills_completed = false;
    private boolean flag_getFdsParams_completed = false;

    public LoginPresenter() {
        this.clientService = new ClientService();
    }

    private boolean generateLoginInfo(Context context, String authCode) {
        String deviceId = DeviceUtils.getDeviceId(context);
        String deviceBrand = DeviceUtils.getDeviceBrand();
        LogUtils.d(TAG, "deviceId=" + deviceId);
        LogUtils.d(TAG, "deviceBrand=" + deviceBrand);
        String license = LicenseGenerator.getInstance().generateLicense(authCode, deviceId, deviceBrand);
        // The pipe is escaped because split takes a regular expression. The generated string must
        // contain a '|': the part before it becomes the license and the next part the app code. A
        // string without one makes index 1 throw ArrayIndexOutOfBoundsException.
        String[] splitLicense = license.split("\\|");
        loginInfo.put(KEY_LICENSE, splitLicense[0]);
        loginInfo.put(KEY_APPCODE, splitLicense[1]);
        loginInfo.put(KEY_DEVICEID, deviceId);
        return true;
    }

    /**
     * 获取设备信息
     *
     */
    private void getDeviceParams() {
        clientService.getDeviceConfigParams().subscribe(new BaseObserver<DeviceConfigParamsEntity>() {
            @Override
            protected void onFailure(int code, String msg) {
                onSendInitFail(code, msg);
            }

            @Override
            protected void onSuccess(BaseEntityT<DeviceConfigParamsEntity> responseEntity, long responseTimestamp) {
                // The flag is set before the later call to onSendInitSuccess, so that check sees
                // this request as done. mInitFlag turns true here as soon as device params load,
                // whatever the state of the other two requests.
                flag_getDeviceParams_completed = true;
                // 1.存储deviceParams数据
                DeviceConfig.get().load(responseEntity.getData());
                // 2.服务初始化完成
                mInitFlag = true;
                // 3.发送初始化成功事件
                onSendInitSuccess();
            }
        });
    }


    private void getFdsOfflineParams() {
        // The brand is only logged; the request itself takes no argument.
        String snCode = DeviceUtils.getDeviceBrand();
        LogUtils.d(TAG, "device =" + snCode);
        clientService.getFdsOfflineParameter().subscribe(new BaseObserver<String>() {
            @Override
            protected void onSuccess(BaseEntityT<String> responseEntity, long responseTimestamp) {
                flag_getFdsParams_completed = true;
                LogUtils.d(TAG, "getFdsOfflineParameter =" + responseEntity.getData());
                // The raw string payload goes to FdsOfflineConfig unchanged.
                FdsOfflineConfig.init(responseEntity.getData());
                onSendInitSuccess();
            }

            @Override
            protected void onFailure(int code, String msg) {
                onSendInitFail(code, msg);
            }
        });
    }


    /**
     * 获取能力标签
     *
     */
    private void getSkills() {
        clientService.getSkill().subscribe(new BaseObserver<List<SkillEntity>>() {

            @Override
            protected void onSuccess(BaseEntityT<List<SkillEntity>> responseEntity, long responseTimestamp) {
                flag_getSkills_completed = true;
                List<SkillEntity> skills = responseEntity.getData();
                // An empty list keeps whatever skills were stored before, yet the request still
                // counts as complete.
                if (skills.size() > 0) {
                    LoginInfoStore.setSkills(responseEntity.getData());
                }
                onSendInitSuccess();
            }

            @Override
            protected void onFailure(int code, String msg) {
                LogUtils.e(TAG, code + 9 + msg);
                onSendInitFail(code, msg);
            }
        });
    }

    private boolean isGetParamsAndGetSkillCompleted() {
        // All three flags must be true. Each is set only in its own request's onSuccess and
        // cleared by resetCompletedParam before a new round.
        return flag_getDeviceParams_completed && flag_getSkills_completed && flag_getFdsParams_completed;
    }

    private void onSendInitFail(int code, String msg) {
        // Failures are not combined: each failing request calls onInitFail on its own. One round
        // can report up to three failures, and onInitSuccess then never fires for that round.
        if (mCallback != null) {
            mCallback.onInitFail(code, msg);
        }
    }

    private void onSendInitSuccess() {
        // 三个请求都完成后才回调初始化成功
        if (isGetParamsAndGetSkillCompleted()) {
            if (mCallback != null) {
                mCallback.onInitSuccess();
            }
        }
    }

    @Override
    public void authLicense(Context mContext, String authCode, InitializeCallback initCallback) {
        // The follow-up requests report through mCallback, so a second authLicense call redirects
        // replies still pending from the first round to the new callback.
        this.mContext = mContext;
        this.mCallback = initCallback;
        if (!generateLoginInfo(mContext, authCode)) {
            LogUtils.e(TAG, ERR_MSG_GENERATE_LOGIN_INFO);
            if (initCallback != null) {
                initCallback.onInitFail(-1, ERR_MSG_GENERATE_LOGIN_INFO);
            }
        }
        //登录
        clientService.login(loginInfo.get(KEY_LICENSE), loginInfo.get(KEY_APPCODE),
                DeviceUtils.getAPPLocalVersion(mContext), "3.9.0").subscribe(new BaseObserver<LoginEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<LoginEntity> responseEntity, long responseTimestamp) {
                LoginEntity loginEntity = responseEntity.getData();
                // A null payload ends the flow without calling either callback.
                if (loginEntity != null) {
                    // The token, open id and verification are stored before the trial check, so
                    // they stay saved even when the login is then rejected with 311.
                    LoginCookieStore.setToken(loginEntity.getToken());
                    LoginEntity data = loginEntity;
                    LoginInfoStore.setOpenId(data.getOpenId());
                    LoginInfoStore.setVerification(data.getVerification());
                    if (data.isActiveExpired()) {
                        if (initCallback != null) {
                            initCallback.onInitFail(311, "此授权码已过试用期");
                        }
                        return;

                    } else {
                        LoginInfoStore.setFingerRead(data.getFingerRead());
                        // The device id saved is the one that went into this license.
                        SharedPrefsUtils.setDeviceID(mContext, loginInfo.get(KEY_DEVICEID));
                        // Once device params have loaded, a repeat login only refreshes the stored
                        // values. It sends no follow-up requests and fires no callback.
                        if (mInitFlag) {
                            return;
                        } else {
                            // The flags are cleared before the three requests go out, so results
                            // from an earlier round cannot satisfy the completion check.
                            // Completion is checked over all three flags together, so the order in
                            // which replies arrive does not matter.
                            resetCompletedParam();
                            getSkills();
                            getDeviceParams();
                            getFdsOfflineParams();
                        }
                    }
                }
            }

            @Override
            protected void onFailure(int code, String msg) {
                if (initCallback != null) {
                    initCallback.onInitFail(code, msg);
                }

            }
        });
    }

    @Override
    public boolean getInitFlag() {
        // This is true once device params have loaded, even if skills or FDS params are still
        // pending or have failed.
        return mInitFlag;
    }

    public void resetCompletedParam() {
        flag_getDeviceParams_completed = false;
        flag_getSkills_completed = false;
        flag_getFdsParams_completed = false;
    }

    @Override
    public void exit() {
    }
}
