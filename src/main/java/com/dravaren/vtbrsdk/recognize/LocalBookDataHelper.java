package com.dravaren.vtbrsdk.recognize;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.offlinefinger.utils.PathUtils;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.model.audio.BookAudioBean;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;

/**
 * Reads a book's unzipped resources under &lt;appFiles&gt;/&lt;bookId&gt;/: audio.json (page audio),
 * finger/finger.json (finger frames) and the unzip.txt completion flag.
 */
public class LocalBookDataHelper {
    private static final String TAG = LocalBookDataHelper.class.getSimpleName();

    /**
     * Page-turning effect from assets, added to the effects of a cover page.
     */
    public static final AudioItem SYS_BR_EF_COVER =
            new AudioItem.Builder().setUrl("sys_br_ef_cover.mp3").setType(3).build();

    /**
     * Null when the book has no audio.json or it cannot be read.
     */
    @Nullable
    public static BookAudioBean loadBookAudioJson(Context context, int bookId) {
        return loadJson(PathUtils.getBookAudioConfigPath(context, bookId), BookAudioBean.class);
    }

    /**
     * Null when the book has no finger/finger.json or it cannot be read.
     */
    @Nullable
    public static BookFingerData loadBookFingerJson(Context context, int bookId) {
        return loadJson(PathUtils.getFingerAudioConfigPath(context, bookId), BookFingerData.class);
    }

    /**
     * True when the book's resources must be downloaded: no book dir, no unzip.txt, an unreadable
     * audio.json, or a server timestamp newer than the local one (equal counts as up to date).
     */
    public static boolean checkBookAudioResUpdatable(Context context, int bookId, long serverTimestamp) {
        String filesPath = PathUtils.getBookFilesPath(context, bookId);
        if (filesPath == null) {
            return true;
        }
        if (!new File(filesPath, PathUtils.FILE_NAME_UNZIP_FLAG).exists()) {
            return true;
        }
        BookAudioBean bookAudioBean = loadBookAudioJson(context, bookId);
        if (bookAudioBean == null) {
            return true;
        }
        LogUtils.i(TAG, "serverTimestamp=" + serverTimestamp + ", localTimestamp=" + bookAudioBean.getTimestame());
        return serverTimestamp > bookAudioBean.getTimestame();
    }

    @Nullable
    static <T> T loadJson(@Nullable String filePath, Class<T> clazz) {
        if (filePath == null) {
            return null;
        }
        try (JsonReader reader = new JsonReader(new FileReader(filePath))) {
            return new Gson().fromJson(reader, clazz);
        } catch (Exception e) {
            LogUtils.e(TAG, "read " + filePath + " failed: " + e.getMessage());
            return null;
        }
    }
}
