/*
 * Static request builders for user profile data. One USER_INFO_URL serves create by POST, update
 * by PATCH and read by GET, so the HTTP method alone picks the action. The English name list is
 * fetched with the gender in the query, and upload credentials come from a GET with no parameters.
 */
package bell.ai.cloud.english.http.server;

import bell.ai.cloud.english.base.http.OkHttpUtils;
import bell.ai.cloud.english.base.http.entity.BaseResponseJsonBean;
import bell.ai.cloud.english.http.ServiceAPI;
import bell.ai.cloud.english.http.task.CreateUserInfoTask;
import bell.ai.cloud.english.http.task.GetEnglishNameTask;
import bell.ai.cloud.english.http.task.GetUserInfoTask;
import bell.ai.cloud.english.http.task.OSSUploadTask;
import bell.ai.cloud.english.http.task.UpdateUserInfoTask;

import io.reactivex.Flowable;

public class UserInfoServer {

    public static Flowable<BaseResponseJsonBean> create(CreateUserInfoTask.RequestParams requestParams) {
        return OkHttpUtils.requestPost(ServiceAPI.USER_INFO_URL(), BaseResponseJsonBean.class, requestParams);
    }

    public static Flowable<BaseResponseJsonBean> update(UpdateUserInfoTask.RequestParams requestParams) {
        return OkHttpUtils.requestPatch(ServiceAPI.USER_INFO_URL(), BaseResponseJsonBean.class, requestParams);
    }

    public static Flowable<GetUserInfoTask.ResponseParams> get() {
        return OkHttpUtils.requestGet(ServiceAPI.USER_INFO_URL(), GetUserInfoTask.ResponseParams.class);
    }

    public static Flowable<GetEnglishNameTask.ResponseParams> getEnglishNameList(GetEnglishNameTask.RequestParams requestParams) {
        // The gender goes straight into the query, so 1 requests ?gender=1.
        String requestUrl = ServiceAPI.GET_ENGLISH_NAME_LIST() + "?gender=" + requestParams.getGender();
        return OkHttpUtils.requestGet(requestUrl, GetEnglishNameTask.ResponseParams.class);
    }

    /**
     * OSS 上传用的临时凭证（STS），GET 无参数。
     */
    public static Flowable<OSSUploadTask.ResponseParams> getOSSStsInfo() {
        // The reply is parsed into OSSUploadTask.ResponseParams, the same type that
        // UserInfoPresenter.OSSUploadImage passes to its view.
        return OkHttpUtils.requestGet(ServiceAPI.GET_OSS_STS_INFO(), OSSUploadTask.ResponseParams.class);
    }
}
