/*
 * Loads the courseware catalog tree. executeUseCase calls CourseInfoServer.getCoursewareInfo with
 * no arguments, stores the subscription in mSubscription, and composes the IO and main-thread
 * schedulers with the base error consumer before subscribing the base subscriber. ResponseParams
 * holds the top-level catalogs. In the nested beans, CatalogsBean and ChildrenBean alternate: a
 * catalog's children are ChildrenBean, whose children are CatalogsBean again. Every node also
 * carries a list of CoursewareBean, and each courseware lists VersionBean entries with its ids and
 * zip details.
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
 * describe：获取课件信息
 */
public class GetCoursewareInfoTask extends BaseUseCase<BaseUseCase.RequestParams,GetCoursewareInfoTask.ResponseParams> {
    @Override
    protected void executeUseCase(RequestParams requestParams) {
        // The request type is the bare base interface and the server call takes no arguments, so
        // nothing in requestParams shapes the request.
        Flowable<ResponseParams> flowable = CourseInfoServer.getCoursewareInfo();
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
     * The list field starts as null, not empty. If catalogs is never set, getCatalogs() returns
     * null, so callers must check for null before iterating.
     */
    public static class ResponseParams implements BaseUseCase.ResponseParams{
        private List<CatalogsBean> catalogs;

        public List<CatalogsBean> getCatalogs() {
            // Returns the stored list itself, so changes made through it alter this bean.
            return catalogs;
        }

        public void setCatalogs(List<CatalogsBean> catalogs) {
            this.catalogs = catalogs;
        }

        /**
         * A catalog node holding its own id, its parent's id and a name. Both list fields default
         * to null. Because children holds ChildrenBean and ChildrenBean.children holds
         * CatalogsBean, a walk to any depth switches type at every level: CatalogsBean, then
         * ChildrenBean, then CatalogsBean, then ChildrenBean.
         */
        public static class CatalogsBean implements Serializable {
            private int catalogId;
            /**
             * This is a plain int with no link to an object, so finding the parent node means
             * searching by id; it is 0 when unset.
             */
            private int parentId;
            private String catalogName;
            private List<ChildrenBean> children;
            /**
             * The element type is the CoursewareBean nested inside ChildrenBean, so both node
             * types share one courseware shape.
             */
            private List<ChildrenBean.CoursewareBean> courseware;

            public int getCatalogId() {
                return catalogId;
            }

            public void setCatalogId(int catalogId) {
                this.catalogId = catalogId;
            }

            public int getParentId() {
                return parentId;
            }

            public void setParentId(int parentId) {
                this.parentId = parentId;
            }

            public String getCatalogName() {
                return catalogName;
            }

            public void setCatalogName(String catalogName) {
                this.catalogName = catalogName;
            }

            public List<ChildrenBean> getChildren() {
                return children;
            }

            public void setChildren(List<ChildrenBean> children) {
                this.children = children;
            }

            public List<ChildrenBean.CoursewareBean> getCourseware() {
                return courseware;
            }

            public void setCourseware(List<ChildrenBean.CoursewareBean> courseware) {
                this.courseware = courseware;
            }

            /**
             * Has the same fields as CatalogsBean, but its child list points the other way.
             * Serializing a subtree through Java serialization requires every element reached
             * through its lists to be Serializable as well, which all four nested bean types
             * declare.
             */
            public static class ChildrenBean implements Serializable {
                private int catalogId;
                private int parentId;
                private String catalogName;
                /**
                 * Refers back to the outer CatalogsBean, which closes the two-type cycle of the
                 * tree.
                 */
                private List<CatalogsBean> children;
                private List<CoursewareBean> courseware;

                public int getCatalogId() {
                    return catalogId;
                }

                public void setCatalogId(int catalogId) {
                    this.catalogId = catalogId;
                }

                public int getParentId() {
                    return parentId;
                }

                public void setParentId(int parentId) {
                    this.parentId = parentId;
                }

                public String getCatalogName() {
                    return catalogName;
                }

                public void setCatalogName(String catalogName) {
                    this.catalogName = catalogName;
                }

                public List<CatalogsBean> getChildren() {
                    return children;
                }

                public void setChildren(List<CatalogsBean> children) {
                    this.children = children;
                }

                /**
                 * Returns the stored list reference or null, with no defensive copy.
                 */
                public List<CoursewareBean> getCourseware() {
                    return courseware;
                }

                public void setCourseware(List<CoursewareBean> courseware) {
                    this.courseware = courseware;
                }

                /**
                 * One courseware with its name, its English name and the list of versions it
                 * offers; the list is null when unset.
                 */
                public static class CoursewareBean implements Serializable {
                    private String coursewareName;
                    private String coursewareEnglishName;
                    private List<VersionBean> version;

                    public String getCoursewareName() {
                        return coursewareName;
                    }

                    public void setCoursewareName(String coursewareName) {
                        this.coursewareName = coursewareName;
                    }

                    public String getCoursewareEnglishName() {
                        return coursewareEnglishName;
                    }

                    public void setCoursewareEnglishName(String coursewareEnglishName) {
                        this.coursewareEnglishName = coursewareEnglishName;
                    }

                    public List<VersionBean> getVersion() {
                        return version;
                    }

                    public void setVersion(List<VersionBean> version) {
                        this.version = version;
                    }

                    /**
                     * One downloadable version of a courseware. Its coursewareId, versionId and
                     * resourceVersion have the same names and int types as the arguments of the
                     * resource and increment request params in this package. All int fields
                     * default to 0 when unset.
                     */
                    public static class VersionBean implements Serializable {
                        private int coursewareId;
                        private int versionId;
                        private int resourceVersion;
                        private String zipUrl;
                        /**
                         * zipSize is a String, not a number, so comparing or adding sizes needs
                         * parsing first, and parsing must handle null or non-numeric text.
                         */
                        private String zipSize;
                        /**
                         * A separate int from versionId and resourceVersion; nothing in this class
                         * relates the three.
                         */
                        private int versionCode;

                        public int getVersionCode() {
                            return versionCode;
                        }

                        public void setVersionCode(int versionCode) {
                            this.versionCode = versionCode;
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

                        public String getZipUrl() {
                            return zipUrl;
                        }

                        public void setZipUrl(String zipUrl) {
                            this.zipUrl = zipUrl;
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
}
