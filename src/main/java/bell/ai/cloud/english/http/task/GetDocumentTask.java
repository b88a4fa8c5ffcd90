/*
 * Fetches the list of agreement documents with LoginServer.getDocument, which takes no arguments,
 * so the task is typed on the bare BaseUseCase.RequestParams. Each AgreementsBean names a document
 * and gives its type and content; the list arrives in ResponseParams.agreements. Execution follows
 * the shared chain: the Subscription is saved to mSubscription, RxSchedulerTransformer runs with
 * io, the main thread and the error consumer, and the result goes to getSubscriber().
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
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * describe：获取协议文档列表
 */
public class GetDocumentTask extends BaseUseCase<BaseUseCase.RequestParams,GetDocumentTask.ResponseParams> {
    /**
     * Takes no parameters; requestParams is not read.
     */
    @Override
    protected void executeUseCase(RequestParams requestParams) {
        Flowable<ResponseParams> flowable = LoginServer.getDocument();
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
        /**
         * No default is assigned, so a response without agreements leaves this null.
         */
        private List<AgreementsBean> agreements;

        public List<AgreementsBean> getAgreements() {
            return agreements;
        }

        /**
         * type 见 AppConstants.ProtocolType；content 是协议页面地址。
         */
        public static class AgreementsBean implements Serializable {
            /**
             * A String, so compare it to the protocol type values with equals rather than ==.
             */
            private String type;
            private String name;
            private String content;

            public String getType() {
                return type;
            }

            public String getName() {
                return name;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
