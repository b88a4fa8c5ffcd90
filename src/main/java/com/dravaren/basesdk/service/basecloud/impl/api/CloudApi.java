/*
 * Declares the Retrofit endpoints for the main cloud host: each method maps a relative path
 * constant to an HTTP call, and Retrofit builds the query string, path and body from the arguments
 * and reads the JSON reply into a BaseEntityT wrapper. CloudService creates the implementation
 * against the "client" host and passes each returned Observable through its observe method.
 * loginByLicenseCall is the one method that returns a plain Call, so a caller can execute a login
 * synchronously and read the Response itself.
 */
package com.dravaren.basesdk.service.basecloud.impl.api;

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
import com.dravaren.basesdk.service.basecloud.impl.body.BookFingerDataBody;
import com.dravaren.basesdk.service.basecloud.impl.body.GetBookReposRequestBody;
import com.dravaren.basesdk.service.basecloud.impl.body.UpdateBookReposRequestBody;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CloudApi {
    /**
     * Path constants have no leading slash, so Retrofit resolves them relative to the base URL
     * given to its builder; a leading slash would replace the base URL's own path instead of
     * extending it.
     */
    String LOGIN_PATH = "login/license";
    String GET_COMMON_CONFIG_PATH = "app/commonOperatingConfig";
    String GET_EDGE_CONFIG_PATH = "device/edgeconfig";
    String GET_VERSION_CHECK_PATH = "app/version/check";
    String GET_DEVICE_CONFIG_PARAMS_PATH = "device/deviceConfigParameters";

    String GET_PRODUCT_FUNCTION_PATH = "app/listProductFunction";
    String GET_PRODUCT_SKILL_PATH = "app/listProductSkill";
    String SAVE_FEED_BACK_PATH = "userFeedBack";
    String GET_BOOK_INFO_PATH = "book/query/{id}";

    String USER_FEEDBACK_PHOTOGRAPH_PATH = "userFeedbackProblem";

    String GET_LICENSE_PATH = "app/getLicense";
    String RECORD_USER_BOOK_PATH = "record/book";
    String GET_BOOK_RESOURCE_REPOSITORY_PATH = "recogn/listBookRepoPriority";
    String UPDATE_BOOK_RESOURCE_REPOSITORY_PATH = "recogn/updateBookRepo";
    String GET_CARD_INFO_PATH = "card/query/{id}";
    String GET_CARD_GROUPS = "card/listCardGroup";
    String GET_BOOK_FINGER_DATA_PATH = "book/bookFingerData";

    String UPDATE_TRAJECTORY_PATH= "report/trajectory";


    /**
     * All three values go in the query string, and Retrofit leaves out any parameter whose
     * argument is null.
     */
    @GET(GET_LICENSE_PATH)
    Observable<BaseEntityT<String>> getLicense(@Query("QRCodeId") String qrcodeId,
                                               @Query("machineId") String machineId,
                                               @Query("machineType") String machineType);

    @GET(GET_BOOK_INFO_PATH)
    Observable<BaseEntityT<BookInfoEntity>> getBookInfo(@Path("id")String bookId);

    /**
     * The caller supplies a ready RequestBody, so Retrofit skips the Gson converter and sends
     * those bytes unchanged, adding the annotated headers to the request.
     */
    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST(RECORD_USER_BOOK_PATH)
    Observable<BaseEntityT<Object>> recordBook(@Body RequestBody requestBody);


    /**
     * Both login declarations use the same path and the same four query parameters; this one is
     * asynchronous through RxJava, while the Call variant below can be executed directly on the
     * caller's thread.
     */
    @GET(LOGIN_PATH)
    Observable<BaseEntityT<LoginEntity>> loginByLicense(@Query("license")String license,
                                                        @Query("appCode")String appCode,
                                                        @Query("version")String version,
                                                        @Query("sdkVersion")String sdkVersion);
    @GET(LOGIN_PATH)
    Call<BaseEntityT<LoginEntity>> loginByLicenseCall(@Query("license")String license,
                                                      @Query("appCode")String appCode,
                                                      @Query("version")String version,
                                                      @Query("sdkVersion")String sdkVersion);
    @GET(GET_COMMON_CONFIG_PATH)
    Observable<BaseEntityT<CommonConfigEntity>> getCommonConfig();

    @GET(GET_DEVICE_CONFIG_PARAMS_PATH)
    Observable<BaseEntityT<DeviceConfigParamsEntity>> getDeviceConfigParams();

    @GET(GET_VERSION_CHECK_PATH)
    Observable<BaseEntityT<VersionCheckEntity>> checkVersion(@Query("version")String curVer);

    @POST(SAVE_FEED_BACK_PATH)
    Observable<BaseEntityT<Object>> submitUserFeedback(@Body RequestBody requestBody);

    /**
     * The reply data is a bare list of integers inside the wrapper, with no entity type around
     * each value.
     */
    @GET(GET_PRODUCT_FUNCTION_PATH)
    Observable<BaseEntityT<List<Integer>>> listProductFunctions();

    @GET(GET_PRODUCT_SKILL_PATH)
    Observable<BaseEntityT<List<SkillEntity>>> listProductSkills();


    @GET(GET_EDGE_CONFIG_PATH)
    Observable<BaseEntityT<EdgeConfigEntity>> getEdgeConfig(@Query("openId")String openId);

    /**
     * Despite the list in its name, this is a POST whose JSON body is the GetBookReposRequestBody
     * serialized by Gson.
     */
    @POST(GET_BOOK_RESOURCE_REPOSITORY_PATH)
    Observable<BaseEntityT<List<BookResourceLibraryInfoEntity>>> listBookRepos(@Body GetBookReposRequestBody requestBody);

    /**
     * The int array becomes one repeated questionType query parameter per element, e.g. {1, 3}
     * gives questionType=1&questionType=3, while the image travels as the multipart body.
     */
    @POST(USER_FEEDBACK_PHOTOGRAPH_PATH)
    Observable<BaseEntityT<Object>> submitProblemFeedback(@Query("isbn")String isbn, @Query("questionType")int[] questionType,@Query("content")String content,@Body RequestBody requestBody);

    @POST(UPDATE_BOOK_RESOURCE_REPOSITORY_PATH)
    Observable<BaseEntityT<Object>> updateBookRepos(@Body UpdateBookReposRequestBody requestBody);

    /**
     * Same placeholder rule as getBookInfo: getCardInfo("7") requests card/query/7.
     */
    @GET(GET_CARD_INFO_PATH)
    Observable<BaseEntityT<CardInfoEntity>> getCardInfo(@Path("id")String cardId);

    @GET(GET_CARD_GROUPS)
    Observable<BaseEntityT<List<CardGroupEntity>>> listCardGroups();

    /**
     * BookFingerDataBody is turned into the JSON body by the Gson converter.
     */
    @Headers("Content-Type: application/json")
    @POST(GET_BOOK_FINGER_DATA_PATH)
    Observable<BaseEntityT<BookFingerData>> getBookFingerData(@Body BookFingerDataBody body);

    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST(UPDATE_TRAJECTORY_PATH)
    Observable<BaseEntityT<String>> reportTrajectory(@Body RequestBody requestBody);
}
