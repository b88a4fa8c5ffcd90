/*
 * Public-field holder for one book recognition result. It holds two timings, book and page IDs,
 * page text fields, similar books and book info taken from RecognizeEntity, and a group ID.
 */
package com.dravaren.basesdk.api.mode;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

import java.util.List;

/**
 * 绘本识别结果
 */
public class VTBRBookDataModel {
    public long recognizeElapsedTime;
    public long elapsedTime;
    public int bookId;
    public int pageId;
    public int pageType;
    public String pagination;
    public int physicalIndex;
    public String videoText;
    public String extraData;
    public List<RecognizeEntity.BrsBean.DataBean.SimilarBooksBean> similarBooks;
    public RecognizeEntity.BrsBean.DataBean.BookBean bookInfo;
    public int groupId;
}
