/*
 * Static helpers that build OkGo requests and return them as RxJava Flowables, so a request is
 * only sent when its Flowable is subscribed. JsonConvert parses JSON responses into the given
 * class, and request bodies come from serialising params to JSON with GsonUtil. Downloads write
 * the response to a file through FileConvert or a supplied FileCallback. FlowableBody makes each
 * Flowable emit the converted body rather than the full response.
 */
package bell.ai.cloud.english.base.http;

import bell.ai.cloud.english.base.http.convert.JsonConvert;
import bell.ai.cloud.english.utils.GsonUtil;
import bell.ai.cloud.english.utils.Logger;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.convert.FileConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PatchRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx2.adapter.FlowableBody;

import io.reactivex.Flowable;

import java.io.File;

public class OkHttpUtils {

    public static <T> Flowable<T> requestGet(String url, Class<T> clazz) {
        Logger.d("OkHttpUtils", "http url:" + url);
        return OkGo.<T>get(url)
                .converter(new JsonConvert<T>(clazz))
                .adapt(new FlowableBody<T>());
    }

    public static <T, P> Flowable<T> requestPost(String url, Class<T> clazz, P params) {
        Logger.d("OkHttpUtils", "http url:" + url);
        // GsonUtil serialises params, and the result becomes the JSON request body.
        PostRequest<T> request = OkGo.<T>post(url)
                .upJson(GsonUtil.toJsonString(params));
        request.converter(new JsonConvert<T>(clazz));
        return request.adapt(new FlowableBody<T>());
    }

    public static <T, P> Flowable<T> requestPatch(String url, Class<T> clazz, P params) {
        Logger.d("OkHttpUtils", "http url:" + url);
        PatchRequest<T> request = OkGo.<T>patch(url)
                .upJson(GsonUtil.toJsonString(params));
        request.converter(new JsonConvert<T>(clazz));
        return request.adapt(new FlowableBody<T>());
    }

    public static Flowable<File> requestDownload(String url, FileCallback callback) {
        // Returns null rather than a Flowable, so callers must check the result before
        // subscribing.
        if (callback == null) {
            return null;
        }
        // The callback is used as the converter, so it decides where the body is written.
        return OkGo.<File>get(url)
                .converter(callback)
                .adapt(new FlowableBody<File>());
    }

    public static Flowable<File> requestDownload(String url, String fileDir, String fileName) {
        // This overload sends a POST with no body and saves the response under fileDir with the
        // name fileName.
        return OkGo.<File>post(url)
                .converter(new FileConvert(fileDir, fileName))
                .adapt(new FlowableBody<File>());
    }

    public static <P> Flowable<File> requestDownload(String url, String fileDir, String fileName, P params) {
        return OkGo.<File>post(url)
                .upJson(GsonUtil.toJsonString(params))
                .converter(new FileConvert(fileDir, fileName))
                .adapt(new FlowableBody<File>());
    }

    public static <P> Flowable<File> requestDownloadByListener(String url, String fileDir, String fileName, P params) {
        Logger.d("OkHttpUtils", "http url:" + url);
        // Sends the same request as the four-argument requestDownload, but logs the URL first.
        return OkGo.<File>post(url)
                .upJson(GsonUtil.toJsonString(params))
                .converter(new FileConvert(fileDir, fileName))
                .adapt(new FlowableBody<File>());
    }

    public static <T> Flowable<T> requestUpload(String url, Class<T> clazz, HttpParams params) {
        Logger.d("OkHttpUtils", "http url:" + url);
        // HttpParams are sent as form parameters instead of as a JSON body.
        PostRequest<T> request = OkGo.<T>post(url)
                .params(params);
        request.converter(new JsonConvert<T>(clazz));
        return request.adapt(new FlowableBody<T>());
    }

}
