package com.dravaren.vtbrsdk.recognize;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.basesdk.service.base.book.CardFingerData;
import com.dravaren.offlinefinger.utils.PathUtils;
import com.dravaren.vtbrsdk.model.audio.CardAudioBean;

import java.io.File;

/**
 * Reads a card group's unzipped resources, laid out as a book's: &lt;appFiles&gt;/&lt;groupId&gt;/
 * audio.json, finger/finger.json and unzip.txt.
 */
public class LocalCardDataHelper {
    private static final String TAG = LocalCardDataHelper.class.getSimpleName();

    @Nullable
    public static CardAudioBean loadCardAudioJson(Context context, int groupId) {
        return LocalBookDataHelper.loadJson(PathUtils.getBookAudioConfigPath(context, groupId), CardAudioBean.class);
    }

    @Nullable
    public static CardFingerData loadCardFingerJson(Context context, int groupId) {
        return LocalBookDataHelper.loadJson(PathUtils.getFingerAudioConfigPath(context, groupId), CardFingerData.class);
    }

    /**
     * True when the group's resources must be downloaded: no dir, no unzip.txt, an unreadable
     * audio.json, or a server timestamp newer than the local one.
     */
    public static boolean checkCardAudioResUpdatable(Context context, int groupId, long serverTimestamp) {
        String filesPath = PathUtils.getBookFilesPath(context, groupId);
        if (filesPath == null) {
            return true;
        }
        if (!new File(filesPath, PathUtils.FILE_NAME_UNZIP_FLAG).exists()) {
            return true;
        }
        CardAudioBean cardAudioBean = loadCardAudioJson(context, groupId);
        if (cardAudioBean == null) {
            return true;
        }
        LogUtils.i(TAG, "serverTimestamp=" + serverTimestamp + ", localTimestamp=" + cardAudioBean.getTimestame());
        return serverTimestamp > cardAudioBean.getTimestame();
    }
}
