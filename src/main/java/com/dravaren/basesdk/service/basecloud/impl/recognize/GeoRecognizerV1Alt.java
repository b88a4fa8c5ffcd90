/*
 * Posts an image with form fields through RecognizeApi.recognizeMix. The form carries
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

public class GeoRecognizerV1Alt extends BaseRecognizer {

    public GeoRecognizerV1Alt(RecognizeApi api) {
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
        // String.valueOf(1) gives "1", which follows the image part and every params entry.
        builder.addFormDataPart("clientVersion", String.valueOf(1));
        MultipartBody body = builder.build();
        // Longitude and latitude are handed to the API call itself, not added as form fields.
        return observe(api.recognizeMix(body, longitude, latitude));
    }


}
