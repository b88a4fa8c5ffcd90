/*
 * Uploads a local image to Alibaba Cloud OSS with temporary STS credentials and returns its public
 * URL through a callback. initParams must run first: on a background executor it stores the
 * endpoint, keys, bucket and directory, builds the OSS client and then signals its callback.
 * asyncUpload compresses the image, puts it under the directory's avatar path and reports either
 * the URL or null. release cancels the most recent upload.
 */
package bell.ai.cloud.english.utils.manager;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.http.task.OSSUploadTask;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.GsonUtil;
import bell.ai.cloud.english.utils.ImageUtil;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.listener.ResultCallback;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;

/***
 * @description 上传管理类
 * */
public class OSSUploadManager {

    public static OSSUploadManager getInstance() {
        return OSSUploadManager.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static OSSUploadManager instance = new OSSUploadManager();
    }

    public final String TAG = "OSSUploadManager";

    /**
     * These fields are filled by initParams and read by asyncUpload; they stay null until
     * initParams has finished.
     */
    private String endpoint;
    private String accessKeyId;
    private String secretKeyId;
    private String bucketName;
    private String objectKey;
    private String directory;
    private String securityToken;

    private OSSCredentialProvider credentialProvider;
    private ClientConfiguration conf;
    /**
     * Only the latest upload is kept, so release can cancel only that one.
     */
    private OSSAsyncTask uploadTask;
    private OSS oss;

    //初始化上传参数
    public void initParams(OSSUploadTask.ResponseParams responseParams, ResultCallback resultCallback) {

        // The work runs on DeviceUtil.EXECUTORS, so this method returns before the client exists;
        // callers must wait for resultCallback before uploading.
        DeviceUtil.EXECUTORS.execute(() -> {
            // With null params nothing is changed and resultCallback is not called.
            if (responseParams != null) {
                endpoint = responseParams.getEndpoint();
                accessKeyId = responseParams.getAccessKeyId();
                secretKeyId = responseParams.getAccessKeySecret();
                securityToken = responseParams.getSecurityToken();
                bucketName = responseParams.getBucket();
                directory = responseParams.getDirectory();
            } else {
                Logger.e("OSS", "initParams error.");
                return;
            }

            // Built only once; each later initParams reuses it with the same timeouts and limits.
            if (conf == null) {
                conf = new ClientConfiguration();
                conf.setConnectionTimeout(15000); // 连接超时15秒
                conf.setSocketTimeout(15000); // socket超时15秒
                conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
                conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
            }

            // A new provider and client are made on each call, so fresh STS credentials replace
            // older ones for later uploads.
            credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, secretKeyId, securityToken);
            oss = new OSSClient(MainApplication.getContext(), endpoint, credentialProvider, conf);

            Logger.d(TAG, "initConfig success，accessKeyId：" + accessKeyId);
            if (resultCallback != null) {
                // null is passed only as a done signal; no data comes back.
                resultCallback.callback(null);
            }
        });
    }

    public void getOSSRequestMessage(String uploadFilePath) {
    }

    /**
     * Requires a finished initParams, because it reads oss, bucketName and directory. Every
     * failure path, including the OSS failure callback, reports null, so callers treat null as
     * failure and a string as the uploaded URL.
     */
    public void asyncUpload(String uploadFilePath, ResultCallback<String> resultCallback) {
        if (StringUtils.isEmpty(uploadFilePath)) {
            Logger.e(TAG, "asyncUpload error. path is null!");
            if (resultCallback != null) {
                resultCallback.callback(null);
            }
            return;
        }

        // The compressed file, not the original path, is what gets uploaded and named.
        File uploadFile = ImageUtil.getCompressImage(uploadFilePath);
        if (uploadFile == null || !uploadFile.exists()) {
            Logger.e(TAG, "asyncUpload error.");
            if (resultCallback != null) {
                resultCallback.callback(null);
            }
            return;
        }
        // Plain concatenation: directory "u/" with file "a.jpg" gives "u/avatar/a.jpg"; a
        // directory without a trailing slash joins straight onto "avatar/".
        objectKey = directory + "avatar/" + uploadFile.getName();
        Logger.d(TAG, "uploadFile name:" + objectKey);

        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, uploadFile.getAbsolutePath());
        // Upload progress only goes to the log.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Logger.d(TAG, "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        uploadTask = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Logger.d(TAG, "asyncUpload success.");
                if (resultCallback != null) {
                    // presignPublicObjectURL builds an unsigned URL from bucket and key, so the
                    // link resolves only if the object can be read publicly.
                    String imageUrl = oss.presignPublicObjectURL(request.getBucketName(), request.getObjectKey());
                    resultCallback.callback(imageUrl);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Each exception kind is checked on its own because either may be null; after
                // both, a single null callback reports the failure.
                if (serviceException != null) {
                    // 服务异常
                    Logger.e(TAG, "onFailure:" + GsonUtil.toJsonString(serviceException));
                }
                if (resultCallback != null) {
                    resultCallback.callback(null);
                }
            }
        });
    }

    //资源释放
    public void release() {
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }
    }
}
