/*
 * Holds the request parameters and result callbacks for one request-style operation, and
 * subclasses implement executeUseCase to do the work, for example by subscribing getSubscriber to
 * a stream. Callers set the parameters, then the consumers, and then call run, which passes the
 * stored parameters to executeUseCase. Errors reach the caller's error consumer only after a
 * BaseThrowableConsumer has applied the app-wide error handling.
 */
package bell.ai.cloud.english.base.http;

import bell.ai.cloud.english.base.http.consumer.BaseThrowableConsumer;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.internal.subscribers.LambdaSubscriber;

import java.io.Serializable;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public abstract class BaseUseCase<P extends BaseUseCase.RequestParams, R extends BaseUseCase.ResponseParams> {

    protected P mRequestParams;
    protected Consumer<R> mNextConsumer;
    protected Consumer<Throwable> mErrorConsumer;
    /**
     * This class never assigns it, so cancelUseCase does something only after a subclass stores a
     * subscription here.
     */
    protected Subscription mSubscription;
    protected Subscriber<R> mSubscriber;

    public Consumer<Throwable> getErrorConsumer() {
        return mErrorConsumer;
    }

    public BaseUseCase setRequestParams(P requestParams) {
        this.mRequestParams = requestParams;
        return this;
    }

    public BaseUseCase setConsumer(final Consumer<R> nextConsumer) {
        setConsumer(nextConsumer, new BaseThrowableConsumer());
        return this;
    }

    public BaseUseCase setConsumer(final Consumer<R> nextConsumer, Consumer<Throwable> errorConsumer) {
        mNextConsumer = nextConsumer;
        mErrorConsumer = errorConsumer;
        // The error consumer is wrapped so the global handling runs before it; RequestMax requests
        // an unbounded number of items, and completion does nothing.
        mSubscriber = new LambdaSubscriber<>(nextConsumer, new BaseThrowableConsumer(getErrorConsumer()), Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE);
        return this;
    }

    public Subscriber<R> getSubscriber() {
        return mSubscriber;
    }

    public void run() {
        // Uses whatever setRequestParams stored last, which is null if it was never called.
        executeUseCase(mRequestParams);
    }

    public void cancelUseCase() {
        if (mSubscription != null) {
            mSubscription.cancel();
        }
    }

    public P getRequestParams() {
        return mRequestParams;
    }

    //execute event
    protected abstract void executeUseCase(P request);

    //BaseUseCase 请求参数
    public interface RequestParams extends Serializable {
    }

    //BaseUseCase 返回数据
    public interface ResponseParams extends Serializable {
    }
}
