/*
 * Static request builders for the login flow. Login is a POST with the params as body, logout and
 * the document list are plain GETs, and the captcha request and the upgrade check are GETs with
 * query parameters.
 */
package bell.ai.cloud.english.http.server;

import bell.ai.cloud.english.base.http.OkHttpUtils;
import bell.ai.cloud.english.base.http.entity.BaseResponseJsonBean;
import bell.ai.cloud.english.http.ServiceAPI;
import bell.ai.cloud.english.http.task.CheckUpdateTask;
import bell.ai.cloud.english.http.task.GetCaptchaTask;
import bell.ai.cloud.english.http.task.GetDocumentTask;
import bell.ai.cloud.english.http.task.LoginTask;

import io.reactivex.Flowable;

public class LoginServer {

    public static Flowable<LoginTask.ResponseParams> login(LoginTask.RequestParams requestParams) {
        return OkHttpUtils.requestPost(ServiceAPI.LOGIN_URL(), LoginTask.ResponseParams.class, requestParams);
    }

    public static Flowable<BaseResponseJsonBean> logout() {
        return OkHttpUtils.requestGet(ServiceAPI.LOGOUT_URL(), BaseResponseJsonBean.class);
    }

    public static Flowable<BaseResponseJsonBean> getCaptcha(GetCaptchaTask.RequestParams requestParams) {
        // The mobile number is appended to the query as given, and this method does no encoding.
        String requestUrl = ServiceAPI.GET_CAPTCHA_URL() + "?mobile=" + requestParams.getMobile();
        return OkHttpUtils.requestGet(requestUrl, BaseResponseJsonBean.class);
    }

    public static Flowable<GetDocumentTask.ResponseParams> getDocument() {
        return OkHttpUtils.requestGet(ServiceAPI.GET_DOCUMENT_LIST_URL(), GetDocumentTask.ResponseParams.class);
    }

    public static Flowable<CheckUpdateTask.ResponseParams> checkUpdate(CheckUpdateTask.RequestParams requestParams) {
        // Both version and account go into the query, and a null account would be joined as the
        // text null.
        String requestUrl = ServiceAPI.CHECK_APP_UPGRADE() + "?version=" + requestParams.getVersion() + "&account=" + requestParams.getAccount();
        return OkHttpUtils.requestGet(requestUrl, CheckUpdateTask.ResponseParams.class);
    }
}
