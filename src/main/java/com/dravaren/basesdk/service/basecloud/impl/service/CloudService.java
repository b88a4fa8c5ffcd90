/*
 * Wraps CloudApi for the main cloud host, turning plain arguments into the request bodies,
 * multipart forms and query values the endpoints take, and passing each returned Observable
 * through observe from ObjectLoader. The constructor builds one OkHttp client with a 15 second
 * call limit, HeaderInterceptor and a LoginCookieJar, then creates the Retrofit instance and the
 * API on the "client" host. login records its four credentials before sending them, and
 * refreshLogin replays those stored values synchronously, saving a new token in LoginCookieStore
 * when the reply succeeds; login must therefore come first for a re-login to carry real values.
 */
package com.dravaren.basesdk.service.basecloud.impl.service;

import com.dravaren.basesdk.network.base.ObjectLoader;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.network.urlswitch.VTUrlManager;
import com.dravaren.offlinefinger.network.base.BaseEntityT;
import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.CardGroupEntity;
import com.dravaren.basesdk.service.basecloud.entity.CardInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.CommonConfigEntity;
import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;
import com.dravaren.basesdk.service.basecloud.entity.EdgeConfigEntity;
import com.dravaren.offlinefinger.entitys.LoginEntity;
import com.dravaren.basesdk.service.basecloud.entity.SkillEntity;
import com.dravaren.basesdk.service.basecloud.entity.VersionCheckEntity;
import com.dravaren.basesdk.service.basecloud.impl.api.CloudApi;
import com.dravaren.basesdk.service.basecloud.impl.body.BookFingerDataBody;
import com.dravaren.basesdk.service.basecloud.impl.body.GetBookReposRequestBody;
import com.dravaren.basesdk.service.basecloud.impl.body.UpdateBookReposRequestBody;
import com.dravaren.basesdk.service.basecloud.impl.cookie.LoginCookieJar;
import com.dravaren.basesdk.service.basecloud.impl.cookie.LoginCookieStore;
import com.dravaren.basesdk.service.basecloud.impl.interceptor.HeaderInterceptor;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CloudService extends ObjectLoader {
    private OkHttpClient httpClient;
    private Retrofit retrofit;
    private CloudApi api;

    /**
     * These start empty rather than null, so a refreshLogin made before any login still sends
     * license= and appCode= with empty values.
     */
    private String license = "";
    private String appCode = "";
    /**
     * These stay null until login is called; Retrofit omits null query values, so an early
     * refreshLogin sends no version or sdkVersion parameter.
     */
    private String version;
    private String sdkVersion;


    public CloudService() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .callTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new HeaderInterceptor())
                .cookieJar(new LoginCookieJar());

        // The builder is registered before build() so its changes reach the client, and the same
        // "client" key picks the base URL below.
        VTUrlManager.getInstance().with("client", builder);

        httpClient = builder.build();


        final String baseUrl = UrlGenerator.getServiceHost("client");
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(CloudApi.class);

    }


    /**
     * The two arguments are carried in a BookFingerDataBody, which Gson serializes as the JSON
     * body.
     */
    public Observable<BaseEntityT<BookFingerData>> getBookFingerData(int bookId,String deviceType){
        return observe(api.getBookFingerData(new BookFingerDataBody(bookId,deviceType)));
    }

    /**
     * Only cardId is placed in the request path.
     */
    public Observable<BaseEntityT<CardInfoEntity>> getCardInfo(final String cardId, int type) {
        return observe(api.getCardInfo(cardId));
    }

    public Observable<BaseEntityT<List<CardGroupEntity>>> listCardGroups() {
        return observe(api.listCardGroups());
    }

    public Observable<BaseEntityT<String>> getLicense(final String qrcodeId,final String machineId,final String machineType) {
        return observe(api.getLicense(qrcodeId,machineId,machineType));
    }

    public Observable<BaseEntityT<BookInfoEntity>> getBookInfo(final String bookId){
        return observe(api.getBookInfo(bookId));
    }

    public Observable<BaseEntityT<DeviceConfigParamsEntity>> getDeviceConfigParams() {
        return observe(api.getDeviceConfigParams());
    }

    /**
     * Only queued calls are cancelled; calls already running are not affected.
     */
    public void cancelAll() {
        if (null == httpClient) return;

        for (Call call : httpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
    }

public Observable<BaseEntityT<Object>> recordBook(String requestBody) {
    // The string is wrapped as a JSON body exactly as given, so the caller must pass already
    // serialized JSON; a RequestBody argument bypasses the Gson converter.
    MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    RequestBody body = RequestBody.create(jsonMediaType, requestBody);

    return observe(api.recordBook(body));
}
    public Observable<BaseEntityT<String>> reportTrajectory(String requestBody){

        // The wrapping is the same as in recordBook: the caller's JSON text is encoded as UTF-8
        // and sent unchanged.
        MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(jsonMediaType, requestBody);

        return observe(api.reportTrajectory(body));
    }

    public boolean refreshLogin() {
        // The cookie store is cleared first, so it stays cleared even if the login below throws or
        // is refused.
        LoginCookieStore.clearCookie();

        // This replays the credentials saved by the last login call, using the Call variant so the
        // request can run synchronously.
        retrofit2.Call<BaseEntityT<LoginEntity>> call = api.loginByLicenseCall(license, appCode, version, sdkVersion);
        Response<BaseEntityT<LoginEntity>> response = null;
        try {
            // execute() blocks the calling thread until a reply arrives or the 15 second call
            // timeout ends the call.
            response = call.execute();
        } catch (IOException e) {
            // A network failure only prints the stack trace, which leaves response null, so no
            // token is stored.
            e.printStackTrace();
        }

        // a successful login stores the new token; the outcome is not returned
        if (null != response) handleLoginResponse(response);

        return false;
    }

    /**
     * The parameters map to the stored fields by position: curVer becomes version and appVer
     * becomes sdkVersion, matching the order of the query parameters that are sent.
     */
    public Observable<BaseEntityT<LoginEntity>> login(String license,String appCode,String curVer,String appVer) {
        this.license = license;
        this.appCode = appCode;
        this.version = curVer;
        this.sdkVersion = appVer;

        return observe(api.loginByLicense(license, appCode, curVer, appVer));
    }


    public Observable<BaseEntityT<CommonConfigEntity>> getCommonConfig() {
        return observe(api.getCommonConfig());
    }

    public Observable<BaseEntityT<EdgeConfigEntity>> getEdgeConfig(String openId) {
        return observe(api.getEdgeConfig(openId));
    }

    public Observable<BaseEntityT<List<BookResourceLibraryInfoEntity>>> listBookRepos(String openId, int bookId) {
        GetBookReposRequestBody body = new GetBookReposRequestBody();
        body.bookId = bookId;
        body.openId = openId;
        return observe(api.listBookRepos(body));
    }

    public Observable<BaseEntityT<List<Integer>>> getProductFunctions(){
        return observe(api.listProductFunctions());
    }

    public Observable<BaseEntityT<List<SkillEntity>>> listProductSkills() {
        return observe(api.listProductSkills());
    }

    /**
     * Returns true only when the HTTP status is 200, a body was parsed and its code is 0, and in
     * that case it saves the login token in LoginCookieStore; every other case returns false and
     * leaves the token unchanged. For example, a 200 reply that carries code 1 stores nothing.
     */
    private boolean handleLoginResponse(Response<BaseEntityT<LoginEntity>> response) {
        if (200 == response.code()) {
            BaseEntityT<LoginEntity> body = response.body();
            if (null == body) {
                return false;
            }

            if (0 == body.getCode()) {
                LoginCookieStore.setToken(body.getData().getToken());
                return true;
            }
        }

        return false;
    }

    public Observable<BaseEntityT<VersionCheckEntity>> checkVersion(String curVer) {
        return observe(api.checkVersion(curVer));
    }

    public Observable<BaseEntityT<Object>> submitFeedback(String deviceType, String userDeviceId, int feedBackType, byte[] image, String content) {
        // A new multipart builder defaults to multipart/mixed; the setType(FORM) call below
        // switches it to multipart/form-data before build().
        MultipartBody.Builder imbodyBuilder = new MultipartBody.Builder();
        imbodyBuilder.addFormDataPart("deviceType", deviceType);
        imbodyBuilder.addFormDataPart("userDeviceId", userDeviceId);
        // The int is sent as its decimal text, so 2 becomes "2".
        imbodyBuilder.addFormDataPart("feedBackType", "" + feedBackType);
        imbodyBuilder.addFormDataPart("content", content);

        // The file name is the current time in milliseconds plus .jpg, e.g. 123456789.jpg, so
        // uploads get distinct names unless two are made in the same millisecond.
        String idStr = String.valueOf(System.currentTimeMillis());
        idStr += ".jpg";
        // The raw image bytes form the image file part, sent with media type image/jpg.
        RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpg"), image);
        imbodyBuilder.setType(MultipartBody.FORM).addFormDataPart("image", idStr, imageBody);
        MultipartBody body = imbodyBuilder.build();

        return observe(api.submitUserFeedback(body));
    }

    public Observable<BaseEntityT<Object>> updateBookRepos(String openId, int bookId, int repoId) {
        // All three values are sent in the JSON body; Gson leaves openId out if it is null.
        UpdateBookReposRequestBody body = new UpdateBookReposRequestBody();
        body.openId = openId;
        body.bookId = bookId;
        body.repoId = repoId;
        return observe(api.updateBookRepos(body));
    }

    public Observable<BaseEntityT<Object>> submitProblemWithImage(String isbn, int[] questionTypes, String suggestion, byte[] imgData) {
        MultipartBody.Builder imgBodyBuilder = new MultipartBody.Builder();

        String idStr = String.valueOf(System.currentTimeMillis()) + ".jpg";
        String paramName = "imageFile";

        // OkHttp will not build a multipart body with no parts, so when there is no image a form
        // part with an empty name and an empty value is added to keep build() from failing.
        if (null == imgData || 0 == imgData.length) {
            imgBodyBuilder.setType(MultipartBody.FORM).addFormDataPart("", "");
        } else {
            RequestBody imgBodyData = RequestBody.create(MediaType.parse("image/jpg"), imgData);
            // Here the file part is named imageFile, unlike the image part used in submitFeedback.
            imgBodyBuilder.setType(MultipartBody.FORM).addFormDataPart(paramName, idStr, imgBodyData);
        }

        MultipartBody reqBody = imgBodyBuilder.build();

        // The ISBN, the question types and the suggestion travel as query parameters; only the
        // image goes in the multipart body.
        Observable<BaseEntityT<Object>> response = api.submitProblemFeedback(isbn, questionTypes, suggestion, reqBody);

        return observe(response);
    }


}
