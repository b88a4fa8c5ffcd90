/*
 * Requests the finish-session result for a course and returns the resulting lesson state.
 * executeUseCase passes RequestParams, which holds the course id as a String, to
 * CourseInfoServer.getFinishSession. It stores the subscription in mSubscription, composes the IO
 * and main-thread schedulers with the base error consumer, and subscribes the base subscriber.
 * ResponseParams keeps four maps keyed by String plus a NextLessonBean. That bean repeats the
 * courseware id, version, resource version and zip fields used by the courseware tasks in this
 * package.
 */
package bell.ai.cloud.english.http.task;

import bell.ai.cloud.english.base.http.BaseUseCase;
import bell.ai.cloud.english.base.http.transformer.RxSchedulerTransformer;
import bell.ai.cloud.english.http.server.CourseInfoServer;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.Map;

import org.reactivestreams.Subscription;

/**
 * describe：完成课程
 */
public class GetFinishSessionTask extends BaseUseCase<GetFinishSessionTask.RequestParams,GetFinishSessionTask.ResponseParams> {
    @Override
    protected void executeUseCase(RequestParams requestParams) {
        // The params object is handed over as is; its course id is not converted or checked first.
        Flowable<ResponseParams> flowable = CourseInfoServer.getFinishSession(requestParams);
        flowable.doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                mSubscription = subscription;
            }
        })
        .compose(RxSchedulerTransformer.<ResponseParams>schedulersTransformer(Schedulers.io(), AndroidSchedulers.mainThread(),getErrorConsumer()))
        .subscribe(getSubscriber());
    }
    public static class RequestParams implements BaseUseCase.RequestParams{
        /**
         * This id is held as a String, while lesson and courseware ids in the other tasks are
         * ints; no conversion happens in this class.
         */
        private String courseId;

        public RequestParams(String courseId) {
            this.courseId = courseId;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }
    }
    /**
     * Every field starts as null, including the maps, so each getter can return null for any part
     * that was never set.
     */
    public static class ResponseParams implements BaseUseCase.ResponseParams{
        /**
         * The map values are boxed Booleans, so get() on a missing key returns null, and unboxing
         * that into a boolean throws NullPointerException. Use Boolean.TRUE.equals(map.get(key))
         * to default to false. For example, with {"12": true}, key "12" gives true and key "13"
         * gives null.
         */
        private Map<String, Boolean> finishLessons;
        private Map<String, Boolean> enterLessons;
        private Map<String, Boolean> unlockLessons;
        /**
         * The values are Integers, so the same unboxing rule applies: get("13") on a map without
         * that key yields null, not 0.
         */
        private Map<String, Integer> lessonCoin;
        /**
         * This is null when unset, so check it before reading any lesson field.
         */
        private NextLessonBean nextLesson;

        public Map<String, Boolean> getFinishLessons() {
            return finishLessons;
        }

        public void setFinishLessons(Map<String, Boolean> finishLessons) {
            this.finishLessons = finishLessons;
        }

        public Map<String, Boolean> getEnterLessons() {
            return enterLessons;
        }

        public void setEnterLessons(Map<String, Boolean> enterLessons) {
            this.enterLessons = enterLessons;
        }

        public Map<String, Boolean> getUnlockLessons() {
            return unlockLessons;
        }

        public void setUnlockLessons(Map<String, Boolean> unlockLessons) {
            this.unlockLessons = unlockLessons;
        }

        public Map<String, Integer> getLessonCoin() {
            return lessonCoin;
        }

        public void setLessonCoin(Map<String, Integer> lessonCoin) {
            this.lessonCoin = lessonCoin;
        }

        public NextLessonBean getNextLesson() {
            return nextLesson;
        }

        public void setNextLesson(NextLessonBean nextLesson) {
            this.nextLesson = nextLesson;
        }

        /**
         * Describes one lesson with its catalog, names, cover image, description, coin and origin.
         * It also carries the same courseware id, version id, resource version, zip URL, zip size
         * and resource path that the courseware resource tasks deal in. Int fields default to 0
         * and String fields to null.
         */
        public static class NextLessonBean implements Serializable {
            private int catalogId;
            private int lessonId;
            private String lessonName;
            private String lessonEnglishName;
            private String coverImage;
            private String description;
            private int coin;
            private int origin;
            private int coursewareId;
            private int versionId;
            private int resourceVersion;
            private String zipDownloadUrl;
            /**
             * A String size, as in the other responses, so numeric use needs parsing.
             */
            private String zipSize;
            private String resourcePath;

            public int getOrigin() {
                return origin;
            }

            public void setOrigin(int origin) {
                this.origin = origin;
            }

            public int getCatalogId() {
                return catalogId;
            }

            public void setCatalogId(int catalogId) {
                this.catalogId = catalogId;
            }

            public int getLessonId() {
                return lessonId;
            }

            public void setLessonId(int lessonId) {
                this.lessonId = lessonId;
            }

            public String getLessonName() {
                return lessonName;
            }

            public void setLessonName(String lessonName) {
                this.lessonName = lessonName;
            }

            public String getLessonEnglishName() {
                return lessonEnglishName;
            }

            public void setLessonEnglishName(String lessonEnglishName) {
                this.lessonEnglishName = lessonEnglishName;
            }

            public String getCoverImage() {
                return coverImage;
            }

            public void setCoverImage(String coverImage) {
                this.coverImage = coverImage;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public int getCoin() {
                return coin;
            }

            public void setCoin(int coin) {
                this.coin = coin;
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

            public String getZipDownloadUrl() {
                return zipDownloadUrl;
            }

            public void setZipDownloadUrl(String zipDownloadUrl) {
                this.zipDownloadUrl = zipDownloadUrl;
            }

            public String getZipSize() {
                return zipSize;
            }

            public void setZipSize(String zipSize) {
                this.zipSize = zipSize;
            }

            public String getResourcePath() {
                return resourcePath;
            }

            public void setResourcePath(String resourcePath) {
                this.resourcePath = resourcePath;
            }
        }
    }
}
