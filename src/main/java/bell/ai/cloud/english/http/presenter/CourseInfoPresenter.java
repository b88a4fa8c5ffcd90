/*
 * Implements the course screen's requests by keeping one lazily created task per request type,
 * then configuring it with the caller's params and two consumers and running it. Success consumers
 * pass the task's response to the matching View callback and error consumers pass null;
 * postFinishLesson inverts this. Unlike CoinPresenter, no loading dialog is shown. The view must
 * be attached with setView before any request, since the consumers call mView directly. destroy
 * detaches the view and cancels every task that was created.
 */
package bell.ai.cloud.english.http.presenter;

import bell.ai.cloud.english.base.http.entity.BaseResponseJsonBean;
import bell.ai.cloud.english.http.contract.CourseInfoContract;
import bell.ai.cloud.english.http.task.DownloadFileTask;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.http.task.GetCoursewareIncrementResourceTask;
import bell.ai.cloud.english.http.task.GetCoursewareResourceTask;
import bell.ai.cloud.english.http.task.GetFinishSessionTask;
import bell.ai.cloud.english.http.task.PostFinishLessonTask;

import com.lzy.okgo.callback.FileCallback;

import io.reactivex.functions.Consumer;

public class CourseInfoPresenter implements CourseInfoContract.Presenter {

    /**
     * Set by setView and read by each consumer when it fires, not when the request starts.
     */
    private CourseInfoContract.View mView;
    /**
     * Each task field stays null until its request is first made, which is why destroy checks each
     * one before cancelling.
     */
    private GetCourseInfoByIdTask getCourseInfoByIdTask;
    private GetFinishSessionTask getFinishSessionTask;
    private PostFinishLessonTask postFinishLessonTask;
    private GetCoursewareResourceTask getCoursewareResourceTask;
    private DownloadFileTask downloadFileTask;
    private GetCoursewareIncrementResourceTask getCoursewareIncrementResourceTask;

    @Override
    public void setView(CourseInfoContract.View view) {
        this.mView = view;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {
        // The view is cleared before the cancellations. All six task fields are then cancelled and
        // nulled, each behind its own null check, so requests never made are skipped and later
        // calls build fresh tasks.
        setView(null);
        if (getFinishSessionTask != null) {
            getFinishSessionTask.cancelUseCase();
            getFinishSessionTask = null;
        }

        if (downloadFileTask != null) {
            downloadFileTask.cancelUseCase();
            downloadFileTask = null;
        }

        if (getCourseInfoByIdTask != null) {
            getCourseInfoByIdTask.cancelUseCase();
            getCourseInfoByIdTask = null;
        }

        if (postFinishLessonTask != null) {
            postFinishLessonTask.cancelUseCase();
            postFinishLessonTask = null;
        }

        if(getCoursewareIncrementResourceTask != null) {
            getCoursewareIncrementResourceTask.cancelUseCase();
            getCoursewareIncrementResourceTask = null;
        }

        if (getCoursewareResourceTask != null) {
            getCoursewareResourceTask.cancelUseCase();
            getCoursewareResourceTask = null;
        }
    }

    @Override
    public void getFinishSession(GetFinishSessionTask.RequestParams requestParam) {
        if (getFinishSessionTask == null) {
            getFinishSessionTask = new GetFinishSessionTask();
        }
        // Reports through getFinishLessonResult, whose name differs from this method's; null means
        // the request failed.
        getFinishSessionTask.setRequestParams(requestParam)
                .setConsumer(new Consumer<GetFinishSessionTask.ResponseParams>() {
                    @Override
                    public void accept(GetFinishSessionTask.ResponseParams responseParams) throws Exception {
                        mView.getFinishLessonResult(responseParams);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.getFinishLessonResult(null);
                    }
                }).run();
    }

    @Override
    public void downloadSessionFile(String filePath, FileCallback fileCallback) {
        if (downloadFileTask == null) {
            downloadFileTask = new DownloadFileTask();
        }
        // Wraps the path and the caller's FileCallback into one RequestParam; the view gets only
        // the File from the response, or null on error.
        downloadFileTask.setRequestParams(new DownloadFileTask.RequestParam(filePath, fileCallback))
                .setConsumer(new Consumer<DownloadFileTask.ResponseParam>() {
                    @Override
                    public void accept(DownloadFileTask.ResponseParam responseParam) throws Exception {
                        mView.downloadSessionFileResult(responseParam.getFile());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.downloadSessionFileResult(null);
                    }
                }).run();
    }

    @Override
    public void getCoursewareResourceInfo(GetCoursewareResourceTask.RequestParams requestParam) {
        if (getCoursewareResourceTask == null) {
            getCoursewareResourceTask = new GetCoursewareResourceTask();
        }
        // Same pattern as getFinishSession: the reused task gets this call's params, then its
        // response, or null on error, reaches the view.
        getCoursewareResourceTask.setRequestParams(requestParam)
                .setConsumer(new Consumer<GetCoursewareResourceTask.ResponseParams>() {
                    @Override
                    public void accept(GetCoursewareResourceTask.ResponseParams responseParams) throws Exception {
                        mView.getCoursewareRecourceResult(responseParams);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.getCoursewareRecourceResult(null);
                    }
                }).run();
    }

    @Override
    public void getCourseInfoById(GetCourseInfoByIdTask.RequestParams requestParams) {
        if (getCourseInfoByIdTask == null) {
            getCourseInfoByIdTask = new GetCourseInfoByIdTask();
        }
        getCourseInfoByIdTask.setRequestParams(requestParams)
                .setConsumer(new Consumer<GetCourseInfoByIdTask.ResponseParams>() {
                    @Override
                    public void accept(GetCourseInfoByIdTask.ResponseParams responseParams) throws Exception {
                        mView.getCourseInfoByIdResult(responseParams);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.getCourseInfoByIdResult(null);
                    }
                }).run();
    }

    @Override
    public void postFinishLesson(PostFinishLessonTask.RequestParams requestParam) {
        if (postFinishLessonTask == null) {
            postFinishLessonTask = new PostFinishLessonTask();
        }
        // on failure the request is handed back to the view
        postFinishLessonTask.setRequestParams(requestParam).setConsumer(new Consumer<BaseResponseJsonBean>() {
            @Override
            public void accept(BaseResponseJsonBean baseResponseJsonBean) throws Exception {
                // The response body is ignored and success is reported as null, so a non-null
                // argument in postFinishLessonResult means this post failed.
                mView.postFinishLessonResult(null);
            }
        }, throwable -> {
            mView.postFinishLessonResult(requestParam);
        }).run();
    }

    @Override
    public void getCourseIncrementResource(GetCoursewareIncrementResourceTask.RequestParams requestParams) {
        // Same lazy create-then-reuse as the other tasks; destroy cancels it along with the rest,
        // and its response or null reaches getCourseIncrementResourceResult.
        if(getCoursewareIncrementResourceTask == null) {
            getCoursewareIncrementResourceTask = new GetCoursewareIncrementResourceTask();
        }
        getCoursewareIncrementResourceTask.setRequestParams(requestParams)
                .setConsumer(new Consumer<GetCoursewareIncrementResourceTask.ResponseParams>() {
            @Override
            public void accept(GetCoursewareIncrementResourceTask.ResponseParams responseParams) throws Exception {
                mView.getCourseIncrementResourceResult(responseParams);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mView.getCourseIncrementResourceResult(null);
            }
        }).run();
    }


}
