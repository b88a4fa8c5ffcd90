/*
 * Holds one in-memory UserConfigInfo for the current member, backed by LitePal storage. On the
 * first initialize it loads the most recently modified stored record, or creates one if none
 * exist. When user info is given, switchUserInfo points the record at that member's id, and the
 * login info is stored as JSON and saved. logout saves and drops the record, so the next
 * initialize reloads it from storage.
 */
package bell.ai.cloud.english.utils;

import bell.ai.cloud.english.entity.UserConfigInfo;
import bell.ai.cloud.english.http.task.GetUserInfoTask;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import java.util.List;

import org.litepal.LitePal;

public class UserConfigInfoUtils {
    public final String TAG =  getClass().getSimpleName();

    private UserConfigInfo mUserInfoConfig;

    public static UserConfigInfoUtils getInstance() {
        return SingletonHolder.instance;
    }

    public void initialize(GetUserInfoTask.ResponseParams userInfo) {
        if (mUserInfoConfig == null) {
            // Sorting newest first makes get(0) the most recently modified config.
            List<UserConfigInfo> userInfoConfigs = LitePal.order("lastModifyTime desc").find(UserConfigInfo.class);
            if (userInfoConfigs == null || userInfoConfigs.isEmpty()) {
                // With null userInfo, the new record stays in memory unsaved and its member id is
                // left at whatever UserConfigInfo defaults to.
                mUserInfoConfig = new UserConfigInfo();
                if (userInfo != null) {
                    mUserInfoConfig.setMemberId(userInfo.getMemberId());
                    mUserInfoConfig.setLoginInfo(GsonUtil.toJsonString(UserInfoManager.getInstance().getLoginInfo())).save();
                }
                Logger.d(TAG, "initialize##new.");
            } else {
                mUserInfoConfig = userInfoConfigs.get(0);
                if (userInfo != null) {
                    switchUserInfo(userInfo);
                    mUserInfoConfig.setLoginInfo(GsonUtil.toJsonString(UserInfoManager.getInstance().getLoginInfo())).save();
                }
            }
        } else if (mUserInfoConfig != null && userInfo != null) {
            switchUserInfo(userInfo);
            mUserInfoConfig.setLoginInfo(GsonUtil.toJsonString(UserInfoManager.getInstance().getLoginInfo())).save();
        }
    }

    private void switchUserInfo(GetUserInfoTask.ResponseParams userInfo) {
        // A member id of -1 means the record belongs to no one yet, so it is claimed for this
        // member instead of being switched.
        if (mUserInfoConfig.getMemberId() == -1) {
            mUserInfoConfig.setMemberId(userInfo.getMemberId()).save();
        } else if (mUserInfoConfig.getMemberId() != userInfo.getMemberId()) {
            // The outgoing record is saved before it is replaced, and the first stored record with
            // the incoming id wins. For example, if the current member is 5 and the incoming one
            // is 7, and records exist for both, record 7 becomes current; with no record for 7, a
            // new one is created and saved.
            mUserInfoConfig.save();
            mUserInfoConfig = null;

            List<UserConfigInfo> userConfigInfos = LitePal.findAll(UserConfigInfo.class);
            for (UserConfigInfo info : userConfigInfos) {
                if (info.getMemberId() == userInfo.getMemberId()) {
                    mUserInfoConfig = info;
                    return;
                }
            }
            mUserInfoConfig = new UserConfigInfo();
            mUserInfoConfig.setMemberId(userInfo.getMemberId());
            mUserInfoConfig.save();
        }
    }

    public UserConfigInfo getUserInfoConfig() {
        return mUserInfoConfig;
    }

    public void logout() {
        // A record whose member id is -1 is neither saved nor dropped, so it survives logout in
        // memory.
        if (mUserInfoConfig != null && mUserInfoConfig.getMemberId() != -1) {
            mUserInfoConfig.save();
            mUserInfoConfig = null;
        }
    }

    /**
     * The holder class is initialised only on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static UserConfigInfoUtils instance = new UserConfigInfoUtils();
    }
}
