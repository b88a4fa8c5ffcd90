/*
 * Sends edited profile fields: executeUseCase passes RequestParams to UserInfoServer.update,
 * stores the subscription in the inherited mSubscription, and passes io and main-thread schedulers
 * and the base error consumer to RxSchedulerTransformer before the base subscriber gets the
 * result.
 */
package bell.ai.cloud.english.http.task;

import bell.ai.cloud.english.base.http.BaseUseCase;
import bell.ai.cloud.english.base.http.entity.BaseResponseJsonBean;
import bell.ai.cloud.english.base.http.transformer.RxSchedulerTransformer;
import bell.ai.cloud.english.http.server.UserInfoServer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

public class UpdateUserInfoTask
    extends BaseUseCase<UpdateUserInfoTask.RequestParams, BaseResponseJsonBean> {

  @Override protected void executeUseCase(RequestParams requestParams) {
    UserInfoServer.update(requestParams)
        .doOnSubscribe(new Consumer<Subscription>() {
          @Override
          public void accept(Subscription subscription) throws Exception {
            // Recorded on subscribe, before the server replies.
            mSubscription = subscription;
          }
        })
        .compose(RxSchedulerTransformer.schedulersTransformer(Schedulers.io(),
            AndroidSchedulers.mainThread(),
            getErrorConsumer()))
        .subscribe(getSubscriber());
  }

  /**
   * Has getters but no setters, so its values are fixed once constructed; gender is a plain int
   * with no range check.
   */
  public static class RequestParams implements BaseUseCase.RequestParams {

    private String username;
    private int gender;
    private String birthday;
    private String avatar;

    /**
     * Leaves the three strings null and gender 0, and nothing can change them afterwards.
     */
    public RequestParams() {
    }

    /**
     * Every field is taken as given, including null strings, with no validation.
     */
    public RequestParams(String username, int gender, String birthday, String avatar) {
      this.username = username;
      this.gender = gender;
      this.birthday = birthday;
      this.avatar = avatar;
    }

    public String getUsername() {
      return username;
    }

    public int getGender() {
      return gender;
    }

    public String getBirthday() {
      return birthday;
    }

    public String getAvatar() {
      return avatar;
    }
  }
}
