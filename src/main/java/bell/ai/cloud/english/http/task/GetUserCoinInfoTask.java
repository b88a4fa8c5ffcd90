/*
 * Fetches a user's coin account figures. executeUseCase calls CoinServer.getUserCoinInfo, which
 * takes no arguments, so requestParams plays no part in the request. It stores the subscription in
 * mSubscription, composes the IO and main-thread schedulers with the base error consumer, and
 * subscribes the base subscriber to the resulting Flowable of ResponseParams.
 */
package bell.ai.cloud.english.http.task;

import bell.ai.cloud.english.base.http.BaseUseCase;
import bell.ai.cloud.english.base.http.transformer.RxSchedulerTransformer;
import bell.ai.cloud.english.http.server.CoinServer;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;

import org.reactivestreams.Subscription;

/**
 * describe：获取用户金币信息
 */
public class GetUserCoinInfoTask extends BaseUseCase<BaseUseCase.RequestParams,GetUserCoinInfoTask.ResponseParams> {
    @Override
    protected void executeUseCase(RequestParams requestParams) {
        Flowable<ResponseParams> flowable = CoinServer.getUserCoinInfo();
        flowable.doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                // This is set on subscribe, so the handle exists before the account data can
                // arrive.
                mSubscription = subscription;
            }
        })
        .compose(RxSchedulerTransformer.<ResponseParams>schedulersTransformer(Schedulers.io(), AndroidSchedulers.mainThread(),getErrorConsumer()))
        .subscribe(getSubscriber());
    }
    /**
     * Unlike the other response classes in this package, this one implements Serializable itself,
     * so a whole instance can be written out through Java serialization.
     */
    public static class ResponseParams implements Serializable,BaseUseCase.ResponseParams {
        private int id;
        private int memberId;
        /**
         * All five figures are ints defaulting to 0. This class does not tie balance to
         * totalAccess minus totalConsume, so values of 100, 30 and 50 are stored exactly as given.
         */
        private int totalAccess;
        private int totalConsume;
        private int balance;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMemberId() {
            return memberId;
        }

        public void setMemberId(int memberId) {
            this.memberId = memberId;
        }

        public int getTotalAccess() {
            return totalAccess;
        }

        public void setTotalAccess(int totalAccess) {
            this.totalAccess = totalAccess;
        }

        public int getTotalConsume() {
            return totalConsume;
        }

        public void setTotalConsume(int totalConsume) {
            this.totalConsume = totalConsume;
        }

        public int getBalance() {
            return balance;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }
    }
}
