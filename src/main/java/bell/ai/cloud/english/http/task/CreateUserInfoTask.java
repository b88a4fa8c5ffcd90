/*
 * Sends a new user's profile to UserInfoServer.create and reports back only the generic
 * BaseResponseJsonBean, whose code shows the outcome. It follows the same chain as the other
 * tasks. The Subscription is saved to mSubscription on subscribe, RxSchedulerTransformer gets the
 * io scheduler, the main-thread scheduler and the error consumer, and the result goes to
 * getSubscriber().
 */
package bell.ai.cloud.english.http.task;

import bell.ai.cloud.english.base.http.BaseUseCase;
import bell.ai.cloud.english.base.http.entity.BaseResponseJsonBean;
import bell.ai.cloud.english.base.http.transformer.RxSchedulerTransformer;
import bell.ai.cloud.english.http.server.UserInfoServer;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;


import org.reactivestreams.Subscription;

/**
 * describe：创建用户信息（新用户首次填写资料）
 */
public class CreateUserInfoTask extends BaseUseCase<CreateUserInfoTask.RequestParams,BaseResponseJsonBean> {
    @Override
    protected void executeUseCase(RequestParams requestParams) {
        // BaseResponseJsonBean is used as a raw type here, so getData() yields Object and any
        // payload would need a cast.
        Flowable<BaseResponseJsonBean> flowable = UserInfoServer.create(requestParams);
        flowable.doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                mSubscription = subscription;
            }
        })
        .compose(RxSchedulerTransformer.<BaseResponseJsonBean>schedulersTransformer(Schedulers.io(), AndroidSchedulers.mainThread(),getErrorConsumer()))
        .subscribe(getSubscriber());
    }

    /**
     * Same fields as UpdateUserInfoTask.RequestParams plus the account (phone number).
     */
    public static class RequestParams implements BaseUseCase.RequestParams {
        private String username;
        private int gender;
        private String birthday;
        private String avatar;
        private String account;

        /**
         * Values are stored unchecked; gender is a plain int, so no range is enforced, and null
         * strings are kept as null.
         */
        public RequestParams(String username, int gender, String birthday, String avatar, String account) {
            this.username = username;
            this.gender = gender;
            this.birthday = birthday;
            this.avatar = avatar;
            this.account = account;
        }
    }
}
