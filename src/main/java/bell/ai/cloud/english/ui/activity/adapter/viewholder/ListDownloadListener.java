/*
 * Relays OkServer download callbacks for one download key to a DownloadItemViewHolder and
 * EventBus. Progress is forwarded to the holder only while the holder still shows the same key.
 * Errors and finishes post refreshButtonStatus. A finished archive is unzipped on the shared
 * executor; if that fails, the task is removed and refresh events are posted from the main thread.
 */
package bell.ai.cloud.english.ui.activity.adapter.viewholder;

import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.FileUtils;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.OkDownloadUtils;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ListDownloadListener extends DownloadListener {

    public final String TAG = "ListDownloadListener";

    /**
     * destroy sets this to null, after which progress callbacks stop reaching the holder.
     */
    private DownloadItemViewHolder holder;

    public ListDownloadListener(Object tag, DownloadItemViewHolder holder) {
        super(tag);
        this.holder = holder;
    }

    @Override
    public void onStart(Progress progress) {
    }

    @Override
    public void onProgress(Progress progress) {

        // A holder can be recycled to show another lesson. Both the holder's key and the progress
        // key must match this listener's key, or the update is dropped.
        if (holder != null && holder.getTag().equals(tag) && progress.tag.equals(tag)) {
            holder.refresh(progress);
        }
    }

    @Override
    public void onError(Progress progress) {
        Throwable throwable = progress.exception;
        if (throwable != null) throwable.printStackTrace();
        EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.refreshButtonStatus.getValue()));
    }

    @Override
    public void onFinish(File file, Progress progress) {
        // Buttons are refreshed as soon as the download ends, before the unzip starts.
        EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.refreshButtonStatus.getValue()));

        Logger.d(TAG, "下载完成:" + file.getAbsolutePath() + ", tag:" + progress.tag + ". 开始解压...");

        DeviceUtil.EXECUTORS.execute(() -> {
            try {
                String tagString = (String) this.tag;
                // The path is the part of the key after the first underscore, so "12_lesson1"
                // gives "lesson1". A key with no underscore is used whole, because indexOf returns
                // -1.
                String resourcePath = tagString.substring(tagString.indexOf("_") + 1);
                String outPathString = progress.folder + File.separator + resourcePath;
                // The archive is unzipped into folder/resourcePath on the executor. On failure the
                // task and its file are removed so the lesson can be downloaded again, and the
                // button status is refreshed.
                FileUtils.UnZipFolder(progress.filePath, outPathString);
            } catch (Exception e) {
                e.printStackTrace();
                OkDownloadUtils.getInstance().remove(OkDownload.getInstance().getTask((String) this.tag), true);
                // The refresh commands go through the main looper, so they are posted from the UI
                // thread and not from the executor.
                new Handler(Looper.getMainLooper()).post(() -> {
                    EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.downloadListRefresh.getValue()));
                    EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.refreshButtonStatus.getValue()));
                });
            }
        });
    }

    @Override
    public void onRemove(Progress progress) {
    }

    public void destroy() {
        holder = null;
    }
}
