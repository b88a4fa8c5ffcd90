/*
 * Reports a finished lesson: executeUseCase hands the whole RequestParams to
 * CourseInfoServer.postFinishLesson, records the subscription in the inherited mSubscription, then
 * passes io and main-thread schedulers and the base error consumer to RxSchedulerTransformer
 * before the base subscriber gets the response.
 */
package bell.ai.cloud.english.http.task;

import bell.ai.cloud.english.base.http.BaseUseCase;
import bell.ai.cloud.english.base.http.entity.BaseResponseJsonBean;
import bell.ai.cloud.english.base.http.transformer.RxSchedulerTransformer;
import bell.ai.cloud.english.http.server.CourseInfoServer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

public class PostFinishLessonTask
    extends BaseUseCase<PostFinishLessonTask.RequestParams, BaseResponseJsonBean> {

  @Override protected void executeUseCase(PostFinishLessonTask.RequestParams requestParams) {
    CourseInfoServer.postFinishLesson(requestParams)
        .doOnSubscribe(new Consumer<Subscription>() {
          @Override
          public void accept(Subscription subscription) throws Exception {
            // Captured before any response arrives, so mSubscription points at this request while
            // it runs.
            mSubscription = subscription;
          }
        })
        .compose(RxSchedulerTransformer.schedulersTransformer(Schedulers.io(),
            AndroidSchedulers.mainThread(),
            getErrorConsumer()))
        .subscribe(getSubscriber());
  }

  /**
   * Lesson id and coin count sent together; neither value is range-checked, so zero or negative
   * numbers go out as given.
   */
  public static class RequestParams implements BaseUseCase.RequestParams {

    private int lessonId;
    private int coin;
    public RequestParams(int lessonId, int coin) {
      this.lessonId = lessonId;
      this.coin = coin;
    }

    public int getLessonId() {
      return lessonId;
    }

    /**
     * Setters allow reusing one params object, but the server call reads it only when
     * executeUseCase runs.
     */
    public void setLessonId(int lessonId) {
      this.lessonId = lessonId;
    }

    public int getCoin() {
      return coin;
    }

    public void setCoin(int coin) {
      this.coin = coin;
    }
  }
}
