/*
 * Base for the recognizers that post an image with form fields through a RecognizeApi. Each
 * subclass shown calls buildFormBody, adds its own clientVersion field, builds the body and passes
 * the API call to observe, which comes from ObjectLoader.
 */
package com.dravaren.basesdk.service.basecloud.impl.recognize;

import com.dravaren.basesdk.network.base.ObjectLoader;
import com.dravaren.offlinefinger.network.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.basecloud.impl.api.RecognizeApi;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public abstract class BaseRecognizer extends ObjectLoader {

    public RecognizeApi api;

    public BaseRecognizer(RecognizeApi api) {
        this.api = api;
    }

    /**
     * params must not be null, since its entries are iterated. An empty map yields a body with
     * only the image part.
     */
    protected MultipartBody.Builder buildFormBody(HashMap<String, String> params, byte[] data) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        final String name = System.currentTimeMillis() + ".jpg";
        final RequestBody body = RequestBody.create(MediaType.parse("image/jpg"), data);
        // The image part always comes first, followed by one text field per params entry in
        // HashMap iteration order, which is unspecified.
        builder.setType(MultipartBody.FORM).addFormDataPart("image", name, body);

        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    public abstract Observable<BaseEntityT<RecognizeEntity>> recognize(float longitude, float latitude, HashMap<String, String> params, byte[] data);
}
