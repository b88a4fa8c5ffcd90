/*
 * Downloads a file from a URL and hands it on wrapped in a response object. executeUseCase gives
 * the URL and an okgo FileCallback to CourseInfoServer.downloadFile, which returns a Flowable of
 * File. It stores the subscription in mSubscription and composes the IO and main-thread schedulers
 * with the base error consumer. Each emitted File is then wrapped in a ResponseParam for the base
 * subscriber. The callback travels unchanged inside RequestParam to the server layer.
 */
package bell.ai.cloud.english.http.task;

import bell.ai.cloud.english.base.http.BaseUseCase;
import bell.ai.cloud.english.base.http.transformer.RxSchedulerTransformer;
import bell.ai.cloud.english.http.server.CourseInfoServer;

import com.lzy.okgo.callback.FileCallback;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.reactivestreams.Subscription;

/**
 * describe：下载文件
 */
public class DownloadFileTask extends BaseUseCase<DownloadFileTask.RequestParam,DownloadFileTask.ResponseParam> {
    @Override
    protected void executeUseCase(RequestParam requestParams) {
        Flowable<File> flowable = CourseInfoServer.downloadFile(requestParams.getDownloadUrl(),requestParams.getFileCallback());
        flowable.doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                // This is stored on subscribe, before the download emits anything, so the handle
                // exists as soon as the request starts.
                mSubscription = subscription;
            }
        })
        .compose(RxSchedulerTransformer.<File>schedulersTransformer(Schedulers.io(), AndroidSchedulers.mainThread(),getErrorConsumer()))
        .map(new Function<File, ResponseParam>() {
            @Override
            public ResponseParam apply(File file) throws Exception {
                return new ResponseParam(file);
            }
        })
        .subscribe(getSubscriber());

    }
    /**
     * Wraps the downloaded File unchanged; the only way to set it is the constructor.
     */
    public static class ResponseParam implements BaseUseCase.ResponseParams{
        private File mFile;

        public ResponseParam(File file) {
            mFile = file;
        }

        public File getFile() {
            return mFile;
        }
    }

    /**
     * Both fields are set only by the constructor and may be null; nothing here checks them before
     * they reach the server call.
     */
    public static class RequestParam implements BaseUseCase.RequestParams{
        private FileCallback fileCallback;
        private String downloadUrl;

        public RequestParam(String downloadUrl, FileCallback fileCallback) {
            this.downloadUrl = downloadUrl;
            this.fileCallback = fileCallback;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public FileCallback getFileCallback() {
            return fileCallback;
        }
    }
}
