/*
 * Posts an image with form fields through RecognizeApi.recognizeHigh. The form is tagged with
 * clientVersion 1, and the call is returned wrapped by ObjectLoader's observe.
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

public class GeoRecognizerV1 extends BaseRecognizer {

    public GeoRecognizerV1(RecognizeApi api) {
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
        // The field value is the string "1", placed after the image part and the params fields.
        builder.addFormDataPart("clientVersion", String.valueOf(1));
        MultipartBody body = builder.build();
        // Longitude and latitude travel as separate API arguments, outside the multipart form.
        return observe(api.recognizeHigh(body, longitude, latitude));
    }


}
