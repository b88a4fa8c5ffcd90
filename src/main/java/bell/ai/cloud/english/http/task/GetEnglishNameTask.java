/*
 * Loads the English name choices for one gender through UserInfoServer.getEnglishNameList. The
 * response is grouped: each NamesBean has a group title and a list of ItemsBean entries, and each
 * entry pairs a name with an audio URL. The shared task chain applies: mSubscription is set on
 * subscribe, RxSchedulerTransformer runs with io, the main thread and the error consumer, and the
 * result goes to getSubscriber().
 */
package bell.ai.cloud.english.http.task;

import bell.ai.cloud.english.base.http.BaseUseCase;
import bell.ai.cloud.english.base.http.transformer.RxSchedulerTransformer;
import bell.ai.cloud.english.http.server.UserInfoServer;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * describe：获取英文名列表
 */
public class GetEnglishNameTask extends BaseUseCase<GetEnglishNameTask.RequestParams,GetEnglishNameTask.ResponseParams> {
    @Override
    protected void executeUseCase(RequestParams requestParams) {
        Flowable<ResponseParams> flowable = UserInfoServer.getEnglishNameList(requestParams);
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
     * gender 1 男，2 女。
     */
    public static class RequestParams implements BaseUseCase.RequestParams {
        private int gender;

        /**
         * The value is stored unchecked, so numbers other than the two listed are not rejected
         * here.
         */
        public RequestParams(int gender) {
            this.gender = gender;
        }

        public int getGender() {
            return gender;
        }
    }

    public static class ResponseParams implements BaseUseCase.ResponseParams {
        /**
         * Null if parsing leaves it unset. Callers walk the groups and then each group's items,
         * and either list may be null because neither has a default.
         */
        private List<NamesBean> names;

        public List<NamesBean> getNames() {
            return names;
        }

        /**
         * 一组名字，type 是分组标题。
         */
        public static class NamesBean implements Serializable {
            private String type;
            private List<ItemsBean> items;

            public String getType() {
                return type;
            }

            public List<ItemsBean> getItems() {
                return items;
            }

            public static class ItemsBean implements Serializable {
                /**
                 * The name offered for selection; audioUrl below belongs to the same entry.
                 */
                private String username;
                private String audioUrl;

                public String getUsername() {
                    return username;
                }

                public String getAudioUrl() {
                    return audioUrl;
                }
            }
        }
    }
}
