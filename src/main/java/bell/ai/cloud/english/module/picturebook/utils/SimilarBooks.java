/*
 * Keeps the two most recent similar-book lists from recognition results. updateSimilarBooks moves
 * the current list into the previous slot before storing the new one. isSimilarBook checks only
 * that previous list, so at least two updates must happen before a check can return true.
 */
package bell.ai.cloud.english.module.picturebook.utils;

import androidx.annotation.Nullable;

import bell.ai.cloud.english.utils.Logger;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

import java.util.List;

public class SimilarBooks {

    private static final String TAG = SimilarBooks.class.getSimpleName();

    @Nullable
    private List<RecognizeEntity.BrsBean.DataBean.SimilarBooksBean> preSimilarBooks = null;
    @Nullable
    private List<RecognizeEntity.BrsBean.DataBean.SimilarBooksBean> curSimilarBooks = null;

    public void updateSimilarBooks(List<RecognizeEntity.BrsBean.DataBean.SimilarBooksBean> similarBooks) {
        preSimilarBooks = curSimilarBooks;
        curSimilarBooks = similarBooks;
    }

    /**
     * Returns false for a null or empty previous list. Otherwise it logs every entry, then scans
     * for a matching book id.
     */
    public boolean isSimilarBook(int bookId) {
        if(preSimilarBooks == null || preSimilarBooks.isEmpty()) {
            Logger.d("dev", "preSimilarBooks is empty");
            return false;
        }

        for(RecognizeEntity.BrsBean.DataBean.SimilarBooksBean similarBook : preSimilarBooks) {
            Logger.d("dev", "SimilarBook: " + similarBook);
        }

        for(RecognizeEntity.BrsBean.DataBean.SimilarBooksBean similarBook : preSimilarBooks) {
            if(similarBook.getBookId()== bookId) {
                return true;
            }
        }

        return false;
    }


}
