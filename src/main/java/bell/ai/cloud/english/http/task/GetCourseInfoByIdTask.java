/*
 * Loads the course tree through CourseInfoServer.getCourseInfoById. The response holds courses,
 * each course holds catalogs, catalogs nest further catalogs through children, and the tree ends
 * in lessons. Every response bean is Serializable. The lesson bean has setters for its id, version
 * and download fields, so the client can change those values after parsing. The call uses the
 * shared chain: the subscription is stored in mSubscription, RxSchedulerTransformer is applied
 * with io, the main thread and the error consumer, and the result goes to getSubscriber().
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
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * describe：获取课程信息（课程 → 目录树 → 课时）
 */
public class GetCourseInfoByIdTask extends BaseUseCase<GetCourseInfoByIdTask.RequestParams,GetCourseInfoByIdTask.ResponseParams> {
    @Override
    protected void executeUseCase(RequestParams requestParams) {
        Flowable<ResponseParams> flowable = CourseInfoServer.getCourseInfoById(requestParams);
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
     * courseId -1 表示不指定课程（请求不带参数）。
     */
    public static class RequestParams implements BaseUseCase.RequestParams {
        private int courseId;

        public RequestParams(int courseId) {
            this.courseId = courseId;
        }

        public int getCourseId() {
            return courseId;
        }
    }

    public static class ResponseParams implements BaseUseCase.ResponseParams {
        /**
         * A list even though the request names at most one course, so callers should pick an entry
         * by getCourseId rather than assume a single element; it is null if parsing leaves it
         * unset.
         */
        private List<CoursesBean> courses;

        public List<CoursesBean> getCourses() {
            return courses;
        }

        public static class CoursesBean implements Serializable {
            private int courseId;
            /**
             * Root of this course's catalog tree; deeper levels hang off each entry's children
             * list.
             */
            private List<CatalogsBean> catalogs;

            public int getCourseId() {
                return courseId;
            }

            public List<CatalogsBean> getCatalogs() {
                return catalogs;
            }

            /**
             * 目录：一级目录（国家）的 children 是二级目录（单元），二级目录的 lessons 是课时。
             * Serializable because it is passed as an Intent extra.
             */
            public static class CatalogsBean implements Serializable {
                private int catalogId;
                /**
                 * Holds the parent's catalogId, the same relation that children expresses by
                 * nesting, so the tree can also be rebuilt from a flat list of catalogs.
                 */
                private int parentCatalogId;
                private String catalogName;
                private String catalogEnglishName;
                private String coverImage;
                /**
                 * Several images for the catalog, kept apart from the single coverImage.
                 */
                private List<String> catalogImages;
                /**
                 * Has the same type as the enclosing bean, so the tree can nest to any depth. A
                 * recursive walk must handle a null list as well as an empty one, because no
                 * default is assigned.
                 */
                private List<CatalogsBean> children;
                /**
                 * Lessons hang off the catalog they belong to, and each LessonsBean's catalogId
                 * points back to that catalog.
                 */
                private List<LessonsBean> lessons;

                public int getCatalogId() {
                    return catalogId;
                }

                public int getParentCatalogId() {
                    return parentCatalogId;
                }

                public String getCatalogName() {
                    return catalogName;
                }

                public String getCatalogEnglishName() {
                    return catalogEnglishName;
                }

                public String getCoverImage() {
                    return coverImage;
                }

                public List<String> getCatalogImages() {
                    return catalogImages;
                }

                public List<CatalogsBean> getChildren() {
                    return children;
                }

                public List<LessonsBean> getLessons() {
                    return lessons;
                }

                /**
                 * 课时。lessonId 0 是课件预览；origin 1 是原创课。zipSize 是带单位的文字，例如 "12.3MB"。
                 * Same fields as GetFinishSessionTask.ResponseParams.NextLessonBean without description and coin.
                 */
                public static class LessonsBean implements Serializable {
                    private int lessonId;
                    /**
                     * Back-reference to the owning catalog, so a lesson taken out of the tree
                     * still knows which catalog it came from.
                     */
                    private int catalogId;
                    private int origin;
                    /**
                     * coursewareId, versionId and resourceVersion all have setters, as do the
                     * resource path, download URL and size below, so any of them may hold a value
                     * set by the client rather than the parsed one.
                     */
                    private int coursewareId;
                    private int versionId;
                    private int resourceVersion;
                    private String lessonName;
                    private String lessonEnglishName;
                    private String coverImage;
                    private String resourcePath;
                    private String zipDownloadUrl;
                    /**
                     * Stored as text, so comparing or adding sizes means splitting off the unit
                     * first; for example, "1.5MB" becomes 1.5 and MB.
                     */
                    private String zipSize;

                    public int getLessonId() {
                        return lessonId;
                    }

                    /**
                     * With this setter the client can give a lesson an id after parsing, such as 0
                     * for a preview entry.
                     */
                    public void setLessonId(int lessonId) {
                        this.lessonId = lessonId;
                    }

                    public int getCatalogId() {
                        return catalogId;
                    }

                    public int getOrigin() {
                        return origin;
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

                    public String getLessonName() {
                        return lessonName;
                    }

                    public String getLessonEnglishName() {
                        return lessonEnglishName;
                    }

                    public String getCoverImage() {
                        return coverImage;
                    }

                    public String getResourcePath() {
                        return resourcePath;
                    }

                    public void setResourcePath(String resourcePath) {
                        this.resourcePath = resourcePath;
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
                }
            }
        }
    }
}
