/*
 * Holds the signed-in session in memory: login token data, the user profile and teacher info.
 * Setting login data also installs a Bearer Authorization header on the shared OKGo client.
 * getLoginInfo falls back to the JSON stored by UserConfigInfoUtils when nothing is cached. A
 * debug course id, once set, overrides the course id of the current user info and of every later
 * one.
 */
package bell.ai.cloud.english.utils.manager;

import bell.ai.cloud.english.base.http.OKGoManager;
import bell.ai.cloud.english.http.task.GetUserInfoTask;
import bell.ai.cloud.english.http.task.LoginTask;
import bell.ai.cloud.english.js.entity.TeacherInfo;
import bell.ai.cloud.english.utils.GsonUtil;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.UserConfigInfoUtils;

public class UserInfoManager {

    public static UserInfoManager getInstance() {
        return SingletonHolder.instance;
    }

    private LoginTask.ResponseParams loginInfo;
    private GetUserInfoTask.ResponseParams userInfo;
    private TeacherInfo mTeacherInfo;

    /**
     * -1 means no override.
     */
    private int debugCourseId = -1;

    /**
     * Changes the current user info object in place; with none loaded, the id is kept and applied
     * by setUserInfo.
     */
    public void setDebugCourseId(int debugCourseId) {
        this.debugCourseId = debugCourseId;
        if (getUserInfo() != null) {
            getUserInfo().setCourseId(this.debugCourseId);
        }
    }

    public GetUserInfoTask.ResponseParams getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(GetUserInfoTask.ResponseParams userInfo) {
        this.userInfo = userInfo;

        // Applied before UserConfigInfoUtils.initialize so that initialize sees the overridden
        // course id.
        if (debugCourseId != -1) {
            setDebugCourseId(debugCourseId);
        }
        UserConfigInfoUtils.getInstance().initialize(userInfo);
    }

    public void setLoginInfo(LoginTask.ResponseParams loginInfo) {
        // Passing null only clears the cache: the header added earlier remains, and the next
        // getLoginInfo reloads from storage.
        this.loginInfo = loginInfo;
        if (loginInfo != null) {
            Logger.d("token", "desc: token set.");
            OKGoManager.getInstance().addCommonHeaders("Authorization", "Bearer " + loginInfo.getToken());
        }
    }

    public LoginTask.ResponseParams getLoginInfo() {

        // Lazy restore: the parsed object is cached, so later calls skip parsing; an empty stored
        // string yields null.
        if (loginInfo == null) {
            String loginInfoString = UserConfigInfoUtils.getInstance().getUserInfoConfig().getLoginInfo();
            if (StringUtils.isEmpty(loginInfoString)) {
                return null;
            }
            loginInfo = GsonUtil.fromJson(loginInfoString, LoginTask.ResponseParams.class);
        }

        return loginInfo;
    }

    public TeacherInfo getTeacherInfo() {
        return mTeacherInfo;
    }

    public void setTeacherInfo(TeacherInfo teacherInfo) {
        this.mTeacherInfo = teacherInfo;
    }

    /**
     * Also re-adds the Authorization header every time login data exists. Returns true with no
     * login data, when getIsNew() is 1, or when the token is empty; for example, isNew 0 with a
     * token returns false.
     */
    public boolean needLogin() {
        if (getLoginInfo() != null) {
            Logger.d("token", "desc: token set.");
            OKGoManager.getInstance().addCommonHeaders("Authorization", "Bearer " + getLoginInfo().getToken());
            return getLoginInfo().getIsNew() == 1 || StringUtils.isEmpty(getLoginInfo().getToken());
        }
        return true;
    }

    private static class SingletonHolder {
        private static UserInfoManager instance = new UserInfoManager();
    }
}
