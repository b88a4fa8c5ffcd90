/*
 * Routes recognition requests to one of several recognizer objects that share a single
 * RecognizeApi on the "client_brs" host. The constructor builds the OkHttp client and the Retrofit
 * API. recognize fills the clients map lazily on its first call, then checks LoginInfoStore on
 * every call to pick the card or the book recognizer and returns that recognizer's Observable.
 * cancelAll cancels requests still queued in the client.
 */
package com.dravaren.basesdk.service.basecloud.impl.service;

import com.dravaren.basesdk.login.info.LoginInfoStore;
import com.dravaren.offlinefinger.network.base.HttpEventListener;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.network.urlswitch.VTUrlManager;
import com.dravaren.offlinefinger.network.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.basecloud.impl.api.RecognizeApi;
import com.dravaren.basesdk.service.basecloud.impl.interceptor.HeaderInterceptor;
import com.dravaren.basesdk.service.basecloud.impl.interceptor.TokenInterceptor;
import com.dravaren.basesdk.service.basecloud.impl.recognize.BaseRecognizer;
import com.dravaren.basesdk.service.basecloud.impl.recognize.GeoRecognizerV0;
import com.dravaren.basesdk.service.basecloud.impl.recognize.GeoRecognizerV0Alt;
import com.dravaren.basesdk.service.basecloud.impl.recognize.GeoRecognizerV1;
import com.dravaren.basesdk.service.basecloud.impl.recognize.GeoRecognizerV1Alt;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RecognizeService {
    private OkHttpClient httpClient;
    private Retrofit retrofit;
    private RecognizeApi recognizeApi;
    /**
     * Holds at most two entries, keyed "book" and "card"; each entry is created on first use and
     * then reused for the life of the service.
     */
    private Map<String, BaseRecognizer> clients=new HashMap<>();

    public RecognizeService() {
        // Calls are limited to 8 seconds, HeaderInterceptor is applied before TokenInterceptor,
        // and HttpEventListener receives the events of each call.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .callTimeout(8, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new TokenInterceptor())
                .eventListenerFactory(HttpEventListener.FACTORY);

        VTUrlManager.getInstance().with("client_brs", builder);

        httpClient = builder.build();


        final String baseUrl = UrlGenerator.getServiceHost("client_brs");
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        recognizeApi = retrofit.create(RecognizeApi.class);
    }

    public Observable<BaseEntityT<RecognizeEntity>> recognize(final HashMap<String,String> zoomRatioParamMap,final byte[]image,float x, float y) {
        // the book recognizer is chosen once, from the image mode of the login
        if (!clients.containsKey("book")){
            // The checks are ordered: either high-image flag selects GeoRecognizerV1 even when the
            // mix flag is also set, the mix flag alone selects GeoRecognizerV1Alt, and with no
            // flag set GeoRecognizerV0Alt is used.
            if (LoginInfoStore.isHighImageEnable()||LoginInfoStore.isHeightImage()) {
                clients.put("book",new GeoRecognizerV1(recognizeApi));
            } else if (LoginInfoStore.isMixImage()) {
                clients.put("book",new GeoRecognizerV1Alt(recognizeApi));
            } else {
                clients.put("book",new GeoRecognizerV0Alt(recognizeApi));
            }
        }

        if (!clients.containsKey("card")){
            // The card recognizer is GeoRecognizerV0 whatever the login flags are.
            clients.put("card",new GeoRecognizerV0(recognizeApi));
        }

        // Unlike the recognizer choice, this flag is read on every call, so switching card mode
        // takes effect on the next request; the arguments are passed in the order x, y, map, image
        // rather than the order received.
        if (LoginInfoStore.isCardRecognize()){
            return clients.get("card").recognize(x,y,zoomRatioParamMap,image);
        }else {
            return clients.get("book").recognize(x,y,zoomRatioParamMap,image);
        }
    }


    public void cancelAll() {
        if (null == httpClient) return;
        // Only queued calls are cancelled; calls already executing are left running.
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
    }


}
