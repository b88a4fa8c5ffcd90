/*
 * Fetches an incremental resource update for a courseware. executeUseCase passes the full
 * RequestParams (courseware id, version id, current resource version and lesson id) to
 * CourseInfoServer.getCourseIncrementResource. That Flowable already emits ResponseParams, so no
 * mapping step stands between it and the base subscriber. On subscribe the subscription is stored
 * in mSubscription, and the stream is composed with the IO and main-thread schedulers plus the
 * base error consumer.
 */
package bell.ai.cloud.english.http.task;

import bell.ai.cloud.english.base.http.BaseUseCase;
import bell.ai.cloud.english.base.http.transformer.RxSchedulerTransformer;
import bell.ai.cloud.english.http.server.CourseInfoServer;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

/**
 * describe：获取增量资源
 */
public class GetCoursewareIncrementResourceTask extends BaseUseCase<GetCoursewareIncrementResourceTask.RequestParams,GetCoursewareIncrementResourceTask.ResponseParams> {
    @Override
    protected void executeUseCase(RequestParams requestParams) {
        // The same RequestParams reference is handed over, not a copy of its four ints.
        Flowable<ResponseParams> flowable = CourseInfoServer.getCourseIncrementResource(requestParams);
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
     * Mutable holder: the constructor fixes all four ids, but each one has a setter, so an
     * instance can be adjusted and reused. The setters accept any int, including 0 or negative
     * values, with no check.
     */
    public static class RequestParams implements BaseUseCase.RequestParams {
        private int coursewareId;
        private int versionId;
        private int resourceVersion;
        private int lessonId;

        public RequestParams(int coursewareId, int versionId, int resourceVersion, int lessonId) {
            this.coursewareId = coursewareId;
            this.versionId = versionId;
            this.resourceVersion = resourceVersion;
            this.lessonId = lessonId;
        }

        public int getLessonId() {
            return lessonId;
        }

        public void setLessonId(int lessonId) {
            this.lessonId = lessonId;
        }

        public int getCoursewareId() {
            return coursewareId;
        }

        public void setCoursewareId(int coursewareId) {
            this.coursewareId = coursewareId;
        }

        public int getVersionId() {
            return versionId;
        }

        public void setVersionId(int versionId) {
            this.versionId = versionId;
        }

        public int getResourceVersion() {
            return resourceVersion;
        }

        public void setResourceVersion(int resourceVersion) {
            this.resourceVersion = resourceVersion;
        }
    }
    /**
     * Has only the default constructor. A field that is never set stays 0 for resourceVersion and
     * null for resource and resourcePath, so callers should treat null strings as absent.
     */
    public static class ResponseParams implements BaseUseCase.ResponseParams{
        private int resourceVersion;
        private String resource;
        private String resourcePath;

        public int getResourceVersion() {
            return resourceVersion;
        }

        public void setResourceVersion(int resourceVersion) {
            this.resourceVersion = resourceVersion;
        }

        public String getResourcePath() {
            return resourcePath;
        }

        public void setResourcePath(String resourcePath) {
            this.resourcePath = resourcePath;
        }

        public String getResource() {
            return resource;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }
    }
}
