/*
 * Runs the logout request as a use case: executeUseCase subscribes to LoginServer.logout(), keeps
 * the request's subscription in the inherited mSubscription field, and passes io and main-thread
 * schedulers with the base error consumer to RxSchedulerTransformer before the base subscriber
 * gets the result.
 */
package bell.ai.cloud.english.http.task;

import bell.ai.cloud.english.base.http.BaseUseCase;
import bell.ai.cloud.english.base.http.entity.BaseResponseJsonBean;
import bell.ai.cloud.english.base.http.transformer.RxSchedulerTransformer;
import bell.ai.cloud.english.http.server.LoginServer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

public class LogoutTask extends BaseUseCase<BaseUseCase.RequestParams, BaseResponseJsonBean> {

  @Override protected void executeUseCase(RequestParams requestParams) {
    LoginServer.logout()
        .doOnSubscribe(new Consumer<Subscription>() {
          @Override public void accept(Subscription subscription) throws Exception {
            // Set at subscription time, before any response or error arrives, so mSubscription
            // refers to this request from then on.
            mSubscription = subscription;
          }
        })
        .compose(RxSchedulerTransformer.schedulersTransformer(Schedulers.io(), AndroidSchedulers.mainThread(),
            getErrorConsumer()))
        .subscribe(getSubscriber());
  }
}
