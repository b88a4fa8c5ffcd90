/*
 * Declares four recognition endpoints that share one shape: a caller-built request body is posted
 * and the answer comes back as a RecognizeEntity inside the BaseEntityT wrapper. RecognizeService
 * builds the implementation on the "client_brs" host and hands it to each of its recognizer
 * objects.
 */
package com.dravaren.basesdk.service.basecloud.impl.api;

import com.dravaren.offlinefinger.network.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RecognizeApi {
    String RECOGNIZE_HIGH_PATH = "api-high-brs/recognize";
    /**
     * The two floats are sent as the lastPreX and lastPreY query parameters in their string form,
     * so 12.5f becomes lastPreX=12.5; the other three methods follow the same pattern with a
     * different path.
     */
    @POST(RECOGNIZE_HIGH_PATH)
    Observable<BaseEntityT<RecognizeEntity>> recognizeHigh(@Body RequestBody requestBody,
                                                           @Query("lastPreX")float x,
                                                           @Query("lastPreY")float y);

    String RECOGNIZE_BOOK_PATH = "api-brs/recognize";
    @POST(RECOGNIZE_BOOK_PATH)
    Observable<BaseEntityT<RecognizeEntity>> recognizeBook(@Body RequestBody requestBody,
                                                           @Query("lastPreX")float x,
                                                           @Query("lastPreY")float y);


    String RECOGNIZE_CARD_PATH = "api-card-brs/recognize";
    @POST(RECOGNIZE_CARD_PATH)
    Observable<BaseEntityT<RecognizeEntity>> recognizeCard(@Body RequestBody requestBody,
                                                           @Query("lastPreX")float x,
                                                           @Query("lastPreY")float y);

    String RECOGNIZE_MIX_PATH = "api-mix-brs/recognize";
    @POST(RECOGNIZE_MIX_PATH)
    Observable<BaseEntityT<RecognizeEntity>> recognizeMix(@Body RequestBody requestBody,
                                                          @Query("lastPreX")float x,
                                                          @Query("lastPreY")float y);
}
