/*
 * Fetches one page of coin records from CoinServer.getCoinChangeDetail. RequestParams chooses the
 * kind of record with searchType and the page with page and size. ResponseParams returns the
 * records as a list of DataBean. The request runs through the shared task chain: the subscription
 * is saved to mSubscription, RxSchedulerTransformer is applied with io, the main thread and the
 * error consumer, and the result is sent to getSubscriber().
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
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * describe：获取贝壳收支明细
 */
public class GetCoinChangeDetailTask extends BaseUseCase<GetCoinChangeDetailTask.RequestParams,GetCoinChangeDetailTask.ResponseParams> {
    @Override
    protected void executeUseCase(RequestParams requestParams) {
        Flowable<ResponseParams> flowable = CoinServer.getCoinChangeDetail(requestParams);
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
     * searchType 1 获得，2 消费。
     */
    public static class RequestParams implements BaseUseCase.RequestParams {
        private int searchType;
        private int page;
        private int size;

        /**
         * All three values are stored as given; a zero or negative page or size is not rejected
         * here.
         */
        public RequestParams(int searchType, int page, int size) {
            this.searchType = searchType;
            this.page = page;
            this.size = size;
        }

        public int getSearchType() {
            return searchType;
        }

        public int getPage() {
            return page;
        }

        public int getSize() {
            return size;
        }
    }

    public static class ResponseParams implements BaseUseCase.ResponseParams {
        /**
         * No default is assigned, so a response without a data list leaves this null; callers
         * should treat null as no records.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        /**
         * createTime is in seconds.
         */
        public static class DataBean implements Serializable {
            private String description;
            private int amount;
            /**
             * A long, so converting to milliseconds by multiplying by 1000 cannot overflow; for
             * example, 90 becomes 90000.
             */
            private long createTime;

            public String getDescription() {
                return description;
            }

            public int getAmount() {
                return amount;
            }

            public long getCreateTime() {
                return createTime;
            }
        }
    }
}
