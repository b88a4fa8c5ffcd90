/*
 * Sends an image plus form fields for recognition through RecognizeApi.recognizeCard. The form is
 * tagged with clientVersion 0, and the call is returned wrapped by ObjectLoader's observe.
 */
package com.dravaren.basesdk.service.basecloud.impl.recognize;

import com.dravaren.offlinefinger.network.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.basecloud.impl.api.RecognizeApi;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.MultipartBody;

/**
 * <p/>
 * GEO识别
 */

public class GeoRecognizerV0 extends BaseRecognizer {

    public GeoRecognizerV0(RecognizeApi api) {
        super(api);
    }

    /**
     * @param longitude
     * @param latitude
     * @param params
     * @param data
     * @return 使用retrofit + rxjava 的方式请求数据
     */
    @Override
    public Observable<BaseEntityT<RecognizeEntity>> recognize(float longitude, float latitude, HashMap<String, String> params, byte[] data) {

        MultipartBody.Builder builder = buildFormBody(params, data);
        // The value is the string "0", appended after the image and params fields from
        // buildFormBody.
        builder.addFormDataPart("clientVersion", String.valueOf(0));
        MultipartBody body = builder.build();
        // Longitude and latitude go to the API as separate arguments, not as form fields.
        return observe(api.recognizeCard(body, longitude, latitude));
    }

}
