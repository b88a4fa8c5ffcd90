package bell.ai.cloud.english.module.singengine.auth;

import bell.ai.cloud.english.base.http.BaseUseCase;
import bell.ai.cloud.english.base.http.OkHttpUtils;
import bell.ai.cloud.english.base.http.transformer.RxSchedulerTransformer;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

/**
 * 获取先声评测授权id: POSTs the request fields as JSON to the speech vendor's auth URL
 * (xianshengConfig.url) and returns warrant_id and expire_at.
 */
public class GetWarrantIdTask extends BaseUseCase<GetWarrantIdTask.RequestParams, GetWarrantIdTask.ResponseParams> {

    @Override
    protected void executeUseCase(RequestParams requestParams) {
        Flowable<ResponseParams> flowable = OkHttpUtils.requestPost(requestParams.getRequestUrl(), ResponseParams.class, requestParams);
        flowable
            .doOnSubscribe(new Consumer<Subscription>() {
                @Override
                public void accept(Subscription subscription) throws Exception {
                    mSubscription = subscription;
                }
            })
            .compose(RxSchedulerTransformer.<ResponseParams>schedulersTransformer(Schedulers.io(), AndroidSchedulers.mainThread(), getErrorConsumer()))
            .subscribe(getSubscriber());
    }

    public static class RequestParams implements BaseUseCase.RequestParams {

        /**
         * transient: the URL is where the request goes, not part of the JSON body.
         */
        private transient String requestUrl;
        private String appid;
        private String timestamp;
        private String user_id;
        private String user_client_ip;
        private String request_sign;

        public String getRequestUrl() {
            return requestUrl;
        }

        public void setRequestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setUser_client_ip(String user_client_ip) {
            this.user_client_ip = user_client_ip;
        }

        public void setRequest_sign(String request_sign) {
            this.request_sign = request_sign;
        }
    }

    public static class ResponseParams implements BaseUseCase.ResponseParams {

        private String warrant_id;
        /**
         * 过期时间, a number as text (SingSpeechAssessService parses it with Long.parseLong)
         */
        private String expire_at;

        public String getWarrant_id() {
            return warrant_id;
        }

        public String getExpire_at() {
            return expire_at;
        }
    }
}
