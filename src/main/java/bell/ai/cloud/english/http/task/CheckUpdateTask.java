/*
 * Asks the server for the latest app release through LoginServer.checkUpdate and passes the parsed
 * ResponseParams to the inherited getSubscriber(). executeUseCase builds the Flowable and records
 * its Subscription in the inherited mSubscription field when subscribing starts. It then composes
 * RxSchedulerTransformer with Schedulers.io(), the Android main-thread scheduler and the inherited
 * error consumer. RequestParams carries the version and account in, and ResponseParams.latest
 * carries the release details out.
 */
package bell.ai.cloud.english.http.task;

import bell.ai.cloud.english.base.http.BaseUseCase;
import bell.ai.cloud.english.base.http.transformer.RxSchedulerTransformer;
import bell.ai.cloud.english.http.server.LoginServer;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;

import org.reactivestreams.Subscription;

/**
 * describe：检查 APP 更新
 */
public class CheckUpdateTask extends BaseUseCase<CheckUpdateTask.RequestParams,CheckUpdateTask.ResponseParams> {
    @Override
    protected void executeUseCase(RequestParams requestParams) {
        Flowable<ResponseParams> flowable = LoginServer.checkUpdate(requestParams);
        flowable.doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                // Runs inside doOnSubscribe, so the field is filled when
                // subscribe(getSubscriber()) starts the chain, before any item or error reaches
                // the subscriber.
                mSubscription = subscription;
            }
        })
        .compose(RxSchedulerTransformer.<ResponseParams>schedulersTransformer(Schedulers.io(), AndroidSchedulers.mainThread(),getErrorConsumer()))
        .subscribe(getSubscriber());
    }

    public static class RequestParams implements BaseUseCase.RequestParams {
        private String version;
        private String account;

        public RequestParams(String version, String account) {
            this.version = version;
            this.account = account;
        }

        public String getVersion() {
            return version;
        }

        public String getAccount() {
            return account;
        }
    }

    /**
     * Serializable because it is kept as the download task's extra1.
     */
    public static class ResponseParams implements BaseUseCase.ResponseParams {
        /**
         * No default is assigned, so this stays null unless the parsed response sets it; check it
         * before reading the release fields.
         */
        private LatestBean latest;

        public LatestBean getLatest() {
            return latest;
        }

        /**
         * upgradeType 1 可选更新，2 强制更新。
         */
        public static class LatestBean implements Serializable {
            private String url;
            private String version;
            private String releaseNote;
            /**
             * A primitive int, so a response without it reads as 0, which is neither of the two
             * documented types.
             */
            private int upgradeType;

            public String getUrl() {
                return url;
            }

            public String getVersion() {
                return version;
            }

            public String getReleaseNote() {
                return releaseNote;
            }

            public int getUpgradeType() {
                return upgradeType;
            }
        }
    }
}
