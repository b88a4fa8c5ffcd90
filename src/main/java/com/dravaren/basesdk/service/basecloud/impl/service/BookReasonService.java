/*
 * Sends a book reason to the cloud host through its own OkHttp client and Retrofit instance. The
 * constructor assembles the client once, lets VTUrlManager register the builder under "cloud",
 * then creates the ReasonApi against that same host. saveBookReason packs its three strings into a
 * request body, and cancelAll cancels requests still waiting in the client's dispatcher.
 */
package com.dravaren.basesdk.service.basecloud.impl.service;

import com.dravaren.offlinefinger.network.base.HttpEventListener;
import com.dravaren.basesdk.network.base.ObjectLoader;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.network.urlswitch.VTUrlManager;
import com.dravaren.offlinefinger.network.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.entity.BookSaveReasonEntity;
import com.dravaren.basesdk.service.basecloud.impl.api.ReasonApi;
import com.dravaren.basesdk.service.basecloud.impl.body.BookSaveReasonBody;
import com.dravaren.basesdk.service.basecloud.impl.interceptor.HeaderInterceptor;
import com.dravaren.basesdk.service.basecloud.impl.interceptor.TokenInterceptor;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BookReasonService extends ObjectLoader {
    private OkHttpClient httpClient;
    private Retrofit retrofit;
    private ReasonApi api;

    public BookReasonService() {
        // Each call fails after 8 seconds in total; interceptors run in the order they are added,
        // so HeaderInterceptor sees every request before TokenInterceptor does.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .callTimeout(8, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new TokenInterceptor())
                .eventListenerFactory(HttpEventListener.FACTORY);

        // This runs before build() so that anything it adds to the builder becomes part of the
        // client; changes made to the builder after build() would not reach it.
        VTUrlManager.getInstance().with("cloud", builder);

        httpClient = builder.build();


        final String baseUrl = UrlGenerator.getServiceHost("cloud");
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(ReasonApi.class);
    }

    public Observable<BaseEntityT<BookSaveReasonEntity>> saveBookReason(String openId, String isbn, String reason) {
        // Each argument goes into the body unchanged and the Gson converter turns it into JSON;
        // with Gson's default settings a null argument is left out of the JSON.
        BookSaveReasonBody body = new BookSaveReasonBody();
        body.setOpenId(openId);
        body.setIsbn(isbn);
        body.setReason(reason);
        return observe(api.saveBookReason(body));
    }

    public void cancelAll() {
        if (null == httpClient) return;

        // Only calls waiting in the dispatcher queue are cancelled; calls that are already
        // executing keep running.
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
    }
}
