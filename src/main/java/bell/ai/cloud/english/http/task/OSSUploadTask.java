/*
 * Fetches temporary upload credentials from UserInfoServer.getOSSStsInfo, which takes no
 * arguments. ResponseParams groups what an OSS upload needs: the endpoint, the access key pair,
 * the security token, the bucket and the directory. All are plain strings with getters only. The
 * call uses the shared chain: the subscription is stored in mSubscription, RxSchedulerTransformer
 * runs with io, the main thread and the error consumer, and the result goes to getSubscriber().
 */
package bell.ai.cloud.english.http.task;

import bell.ai.cloud.english.base.http.BaseUseCase;
import bell.ai.cloud.english.base.http.transformer.RxSchedulerTransformer;
import bell.ai.cloud.english.http.server.UserInfoServer;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

/**
 * describe：获取 OSS 上传临时凭证（STS）
 */
public class OSSUploadTask extends BaseUseCase<BaseUseCase.RequestParams,OSSUploadTask.ResponseParams> {
    /**
     * Takes no parameters; requestParams is not read.
     */
    @Override
    protected void executeUseCase(RequestParams requestParams) {
        Flowable<ResponseParams> flowable = UserInfoServer.getOSSStsInfo();
        flowable.doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                mSubscription = subscription;
            }
        })
        .compose(RxSchedulerTransformer.<ResponseParams>schedulersTransformer(Schedulers.io(), AndroidSchedulers.mainThread(),getErrorConsumer()))
        .subscribe(getSubscriber());
    }

    public static class ResponseParams implements BaseUseCase.ResponseParams {
        private String endpoint;
        private String accessKeyId;
        private String accessKeySecret;
        /**
         * The token, the key id and the key secret come from one response and have to be used
         * together.
         */
        private String securityToken;
        private String bucket;
        /**
         * Kept separate from bucket; nothing in this class builds an object key from the two.
         */
        private String directory;

        public String getEndpoint() {
            return endpoint;
        }

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public String getBucket() {
            return bucket;
        }

        public String getDirectory() {
            return directory;
        }
    }
}
