package com.dravaren.basesdk.service.basecloud.impl.api;

import com.dravaren.basesdk.service.basecloud.entity.BookSaveReasonEntity;
import com.dravaren.basesdk.service.basecloud.impl.body.BookSaveReasonBody;
import com.dravaren.offlinefinger.network.base.BaseEntityT;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * "cloud" host. The path is not known from the SDK code; nothing in it calls this endpoint.
 */
public interface ReasonApi {
    String SAVE_BOOK_REASON_PATH = "book/saveReason";

    @POST(SAVE_BOOK_REASON_PATH)
    Observable<BaseEntityT<BookSaveReasonEntity>> saveBookReason(@Body BookSaveReasonBody body);
}
