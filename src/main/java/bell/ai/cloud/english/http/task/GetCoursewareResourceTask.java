/*
 * Fetches the resource package for one courseware version. executeUseCase sends RequestParams,
 * which carries a courseware id and a version id, to CourseInfoServer.getCourseResourceInfo. It
 * then stores the subscription in mSubscription, composes the IO and main-thread schedulers with
 * the base error consumer, and subscribes the base subscriber to the resulting Flowable of
 * ResponseParams. ResponseParams gives a zip download URL and size, a resource path, and one
 * PagesBean entry per page.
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
import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * describe：获取课程资源包
 */
public class GetCoursewareResourceTask extends BaseUseCase<GetCoursewareResourceTask.RequestParams,GetCoursewareResourceTask.ResponseParams> {
    @Override
    protected void executeUseCase(RequestParams requestParams) {
        // The RequestParams object itself is passed on, so later setter calls on it change that
        // same object.
        Flowable<ResponseParams> flowable = CourseInfoServer.getCourseResourceInfo(requestParams);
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
     * A mutable pair of ids; the constructor and setters accept any int, including 0 or negative
     * values, with no check.
     */
    public static class RequestParams implements BaseUseCase.RequestParams{
        private int coursewareId;
        private int versionId;

        public RequestParams(int coursewareId, int versionId) {
            this.coursewareId = coursewareId;
            this.versionId = versionId;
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
    }
    public static class ResponseParams implements BaseUseCase.ResponseParams{
        private String zipDownloadUrl;
        /**
         * The size is a String, as in VersionBean, so numeric use needs parsing that copes with
         * null.
         */
        private String zipSize;
        private String resourcePath;
        /**
         * Unlike the other list fields in these responses, pages starts as an empty ArrayList.
         * getPages() is therefore non-null unless setPages(null) is called, and an absent page
         * list reads as zero pages.
         */
        private List<PagesBean> pages = new ArrayList<>();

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

        public List<PagesBean> getPages() {
            return pages;
        }

        /**
         * Replaces the list reference outright; the previous list is dropped, not merged with the
         * new one.
         */
        public void setPages(List<PagesBean> pages) {
            this.pages = pages;
        }

        /**
         * One page entry: page is an int that is 0 when unset, while resource and recording are
         * Strings that are null when unset.
         */
        public static class PagesBean implements Serializable {
            private int page;
            private String resource;
            private String recording;

            public int getPage() {
                return page;
            }

            public void setPage(int page) {
                this.page = page;
            }

            public String getResource() {
                return resource;
            }

            public void setResource(String resource) {
                this.resource = resource;
            }

            public String getRecording() {
                return recording;
            }

            public void setRecording(String recording) {
                this.recording = recording;
            }
        }
    }
}
