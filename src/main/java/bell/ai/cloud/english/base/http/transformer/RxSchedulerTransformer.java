/*
 * Builds RxJava 2 FlowableTransformers that move a Flowable's subscription work onto one scheduler
 * and the delivery of its items onto another.
 */
package bell.ai.cloud.english.base.http.transformer;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import org.reactivestreams.Publisher;

/**
 * Holds only static factories; callers apply the returned transformer with Flowable.compose.
 */
public final class RxSchedulerTransformer {

    /**
     * 指定订阅线程和观察线程
     * @return 转换器
     */
    public static <T> FlowableTransformer<T, T> schedulersTransformer(@NonNull Scheduler subscribeOnScheduler, @NonNull Scheduler observeOnScheduler) {
        // Delegates to the three-argument form with no error consumer.
        return schedulersTransformer(subscribeOnScheduler, observeOnScheduler, null);
    }

    public static <T> FlowableTransformer<T, T> schedulersTransformer(@NonNull Scheduler subscribeOnScheduler, Scheduler observeOnScheduler,
                                                                      Consumer<? super Throwable> onError) {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                if (onError == null) {
                    // subscribeOn picks the thread where subscription and upstream work start;
                    // observeOn then hands each item, error and completion to the observing
                    // scheduler.
                    return upstream
                            .subscribeOn(subscribeOnScheduler)
                            .observeOn(observeOnScheduler);
                } else {
                    return upstream
                            .subscribeOn(subscribeOnScheduler)
                            .observeOn(observeOnScheduler);
                }
            }
        };
    }

}
