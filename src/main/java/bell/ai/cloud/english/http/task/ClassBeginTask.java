/*
 * Starts a class for one lesson. executeUseCase sends the lesson id held in RequestParams to
 * CourseInfoServer.classBegin and subscribes the base subscriber to the resulting Flowable of a
 * generic response bean. Before subscribing, it stores the subscription in the inherited
 * mSubscription field and composes the stream with the IO scheduler, the Android main-thread
 * scheduler and the base error consumer.
 */
package bell.ai.cloud.english.http.task;

import bell.ai.cloud.english.base.http.BaseUseCase;
import bell.ai.cloud.english.base.http.entity.BaseResponseJsonBean;
import bell.ai.cloud.english.base.http.transformer.RxSchedulerTransformer;
import bell.ai.cloud.english.http.server.CourseInfoServer;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

/**
 * describe：上课接口
 */
public class ClassBeginTask extends BaseUseCase<ClassBeginTask.RequestParams,BaseResponseJsonBean> {
    @Override
    protected void executeUseCase(RequestParams requestParams) {
        Flowable<BaseResponseJsonBean> flowable = CourseInfoServer.classBegin(requestParams.getLessonId());
        flowable
            .doOnSubscribe(new Consumer<Subscription>() {
                @Override
                public void accept(Subscription subscription) throws Exception {
                    // This runs at subscription time, before any item or error is delivered, so
                    // the handle is already in the shared field for the whole life of the request.
                    mSubscription = subscription;
                }
            })
            .compose(RxSchedulerTransformer.<BaseResponseJsonBean>schedulersTransformer(Schedulers.io(), AndroidSchedulers.mainThread(),getErrorConsumer()))
            .subscribe(getSubscriber());
    }
    /**
     * Immutable holder: lessonId is set only in the constructor and has no setter, so a task's
     * request cannot change after it is built.
     */
    public static class RequestParams implements BaseUseCase.RequestParams{
        private int lessonId;

        public RequestParams(int lessonId) {
            this.lessonId = lessonId;
        }

        public int getLessonId() {
            return lessonId;
        }
    }
}
