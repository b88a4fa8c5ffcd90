/*
 * Logs in with a phone number and verification code through LoginServer.login and returns a token
 * and a new-user flag. ResponseParams also has a phoneNumber slot that only the client fills,
 * through setPhoneNumber. The request runs through the shared task chain: the subscription is
 * saved in mSubscription, RxSchedulerTransformer runs with io, the main thread and the error
 * consumer, and the result goes to getSubscriber().
 */
package bell.ai.cloud.english.http.task;

import bell.ai.cloud.english.base.http.BaseUseCase;
import bell.ai.cloud.english.base.http.transformer.RxSchedulerTransformer;
import bell.ai.cloud.english.http.server.LoginServer;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

/**
 * describe：手机号 + 验证码登录
 */
public class LoginTask extends BaseUseCase<LoginTask.RequestParams,LoginTask.ResponseParams> {
    @Override
    protected void executeUseCase(RequestParams requestParams) {
        Flowable<ResponseParams> flowable = LoginServer.login(requestParams);
        flowable.doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                mSubscription = subscription;
            }
        })
        .compose(RxSchedulerTransformer.<ResponseParams>schedulersTransformer(Schedulers.io(), AndroidSchedulers.mainThread(),getErrorConsumer()))
        .subscribe(getSubscriber());
    }

    /**
     * Sent as JSON {phone, captcha, client}; client is "android".
     */
    public static class RequestParams implements BaseUseCase.RequestParams {
        private String phone;
        private String captcha;
        private String client;

        /**
         * The class has no getters, so the values reach the JSON body only through these fields,
         * and renaming a field changes the key that is sent.
         */
        public RequestParams(String phone, String captcha, String client) {
            this.phone = phone;
            this.captcha = captcha;
            this.client = client;
        }
    }

    /**
     * isNew 1 表示新用户（需要先填写资料）。phoneNumber 不是服务器字段，由客户端登录后填入，
     * 随登录信息一起以 JSON 保存。
     */
    public static class ResponseParams implements BaseUseCase.ResponseParams {
        /**
         * Stays null when the response has no token; nothing here checks for that.
         */
        private String token;
        /**
         * A primitive int, so if the server leaves it out, the user reads as 0, which is not new.
         */
        private int isNew;
        private String phoneNumber;

        public String getToken() {
            return token;
        }

        public int getIsNew() {
            return isNew;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }
}
