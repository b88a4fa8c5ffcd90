/*
 * Fetches the current user's profile with UserInfoServer.get, which takes no arguments.
 * ResponseParams holds the account and profile fields, the balance, the course id, the debug flag
 * and two nested config objects. Only courseId has a setter, so it is the one field the client can
 * change after parsing. Execution uses the shared chain: the subscription is stored in
 * mSubscription, RxSchedulerTransformer runs with io, the main thread and the error consumer, and
 * the result goes to getSubscriber().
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

import org.reactivestreams.Subscription;

/**
 * describe：获取用户信息
 */
public class GetUserInfoTask extends BaseUseCase<BaseUseCase.RequestParams,GetUserInfoTask.ResponseParams> {
    /**
     * Takes no parameters; requestParams is not read.
     */
    @Override
    protected void executeUseCase(RequestParams requestParams) {
        Flowable<ResponseParams> flowable = UserInfoServer.get();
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
     * gender 1 男，2 女；debug 1 显示课件预览入口。wantongConfig 是绘本识别授权，xianshengConfig 是语音评测引擎配置。
     */
    public static class ResponseParams implements BaseUseCase.ResponseParams {
        private int memberId;
        /**
         * Can be changed through setCourseId, so once the client sets it, reads no longer show the
         * value the server sent.
         */
        private int courseId;
        private String account;
        private String username;
        private String birthday;
        private String avatar;
        private String audioUrl;
        /**
         * A primitive int, so a response without gender reads as 0, which is neither 1 nor 2.
         */
        private int gender;
        private int balance;
        /**
         * A primitive int, so a response without this flag reads as 0, not 1.
         */
        private int debug;
        /**
         * Both nested configs have no default and stay null when the response omits them, so check
         * them before reading their fields.
         */
        private WantongConfig wantongConfig;
        private XianshengConfig xianshengConfig;

        public int getMemberId() {
            return memberId;
        }

        public int getCourseId() {
            return courseId;
        }

        public void setCourseId(int courseId) {
            this.courseId = courseId;
        }

        public String getAccount() {
            return account;
        }

        public String getUsername() {
            return username;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        public int getGender() {
            return gender;
        }

        public int getBalance() {
            return balance;
        }

        public int getDebug() {
            return debug;
        }

        public WantongConfig getWantongConfig() {
            return wantongConfig;
        }

        public XianshengConfig getXianshengConfig() {
            return xianshengConfig;
        }

        public static class WantongConfig implements Serializable {
            private int wordId;
            private String picLic;
            private String wordLic;

            public int getWordId() {
                return wordId;
            }

            public String getPicLic() {
                return picLic;
            }

            public String getWordLic() {
                return wordLic;
            }
        }

        public static class XianshengConfig implements Serializable {
            private String appId;
            private String appSecret;
            private String url;

            public String getAppId() {
                return appId;
            }

            public String getAppSecret() {
                return appSecret;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
