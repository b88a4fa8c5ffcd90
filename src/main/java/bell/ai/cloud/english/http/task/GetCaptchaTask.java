/*
 * Requests a captcha for a mobile number. executeUseCase passes the whole RequestParams object to
 * LoginServer.getCaptcha, keeps the subscription in the inherited mSubscription field, and
 * composes the IO and main-thread schedulers with the base error consumer. It then subscribes the
 * base subscriber to the returned Flowable of a generic response bean.
 */
package bell.ai.cloud.english.http.task;

import bell.ai.cloud.english.base.http.BaseUseCase;
import bell.ai.cloud.english.base.http.entity.BaseResponseJsonBean;
import bell.ai.cloud.english.base.http.transformer.RxSchedulerTransformer;
import bell.ai.cloud.english.http.server.LoginServer;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

/**
 * 获取验证码
 */
public class GetCaptchaTask extends BaseUseCase<GetCaptchaTask.RequestParams,BaseResponseJsonBean> {
    @Override
    protected void executeUseCase(RequestParams requestParams) {
        Flowable<BaseResponseJsonBean> flowable = LoginServer.getCaptcha(requestParams);
        flowable
            .doOnSubscribe(new Consumer<Subscription>() {
                @Override
                public void accept(Subscription subscription) throws Exception {
                    // This is set when the subscription is made, so the handle exists before the
                    // response can arrive.
                    mSubscription = subscription;
                }
            })
            .compose(RxSchedulerTransformer.<BaseResponseJsonBean>schedulersTransformer(Schedulers.io(), AndroidSchedulers.mainThread(),getErrorConsumer()))
            .subscribe(getSubscriber());
    }
    public static class RequestParams implements BaseUseCase.RequestParams{

        /**
         * The number is kept as a String exactly as given; this class does no format, length or
         * null check.
         */
        private String mobile;

        public RequestParams(String mobile) {
            this.mobile = mobile;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
