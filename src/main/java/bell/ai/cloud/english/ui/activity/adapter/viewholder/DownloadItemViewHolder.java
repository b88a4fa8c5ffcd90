/*
 * Binds one lesson row in the download list and drives its download through OkServer. The owner
 * calls setHolderData to attach the lesson, its key and any existing DownloadTask, then calls bind
 * to fill in the text. bind registers a ListDownloadListener under the key, and that listener
 * calls refresh as progress arrives. The download button runs a small state machine: it starts,
 * resumes or pauses the task, or reports that the download is finished. After each action it posts
 * EventBus commands so other views update their buttons or reload the list. On mobile data, a
 * start or resume can first ask for confirmation.
 */
package bell.ai.cloud.english.ui.activity.adapter.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.OkDownloadUtils;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.listener.NetworkMonitorHelper;
import bell.ai.cloud.english.utils.manager.DialogManager;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class DownloadItemViewHolder extends BaseViewHolder {

    public final String TAG = "DownloadItemViewHolder";

    private Button btn_download;
    private LinearLayout downloadProgressContainer;
    private ProgressBar progressBar;
    private TextView tv_curDownloadSize, tv_totalSize;

    /**
     * This is null when no download exists yet for the lesson; bind and download both branch on
     * it.
     */
    private DownloadTask task;
    private GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean;

    private DecimalFormat decimalFormat;
    /**
     * The key is taken from the lesson's resource path. It names the download and the listener
     * registered on it.
     */
    private String tag;

    public DownloadItemViewHolder(@NotNull View view) {
        super(view);
        downloadProgressContainer = view.findViewById(R.id.recycler_item_download_progressContainer);
        btn_download = view.findViewById(R.id.recycler_item_download_btn_download);
        progressBar = view.findViewById(R.id.recycler_item_download_progressBar);
        tv_curDownloadSize = view.findViewById(R.id.recycler_item_download_tv_curDownloadSize);
        tv_totalSize = view.findViewById(R.id.recycler_item_download_tv_totalSize);

        decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
    }

    /**
     * This must run before bind, because bind reads lessonsBean and the key set here.
     */
    public void setHolderData(DownloadTask task, GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean) {
        setTag(OkDownloadUtils.getResourceTag(lessonsBean.getResourcePath()));
        this.task = task;
        this.lessonsBean = lessonsBean;
    }

    public void bind() {
        setText(R.id.recycler_item_download_tv_title, lessonsBean.getLessonEnglishName());
        // The sequence number is one-based: the row at adapter position 0 shows 1.
        setText(R.id.recycler_item_download_tv_sequence, String.valueOf(getAdapterPosition() + 1));

        tv_totalSize.setText(lessonsBean.getZipSize());

        // The row starts in the idle layout, so a recycled holder does not keep another lesson's
        // progress. refresh switches it if the task is active.
        tv_totalSize.setVisibility(View.VISIBLE);
        downloadProgressContainer.setVisibility(View.GONE);

        btn_download.setOnClickListener((View view) -> {
            // Taps are ignored when checkNetwork reports no connection.
            if (!DeviceUtil.checkNetwork()) return;
            click();
        });

        if (task != null) {
            // Any existing listener under this key is unregistered first, so only the one bound to
            // this holder stays registered for the lesson.
            if (task.listeners.containsKey(getTag())) {
                task.unRegister(getTag());
            }
            task.register(new ListDownloadListener(getTag(), this));
            // The row is drawn from the task's current progress at once, rather than waiting for
            // the next callback.
            refresh(task.progress);
        } else {
            btn_download.setText("下载");
            btn_download.setBackgroundResource(R.drawable.shape_download_btn_normal);
        }
    }

    public void refresh(Progress progress) {
        setButtonStyle(progress.status);
        // A finished download, or one with no status, hides the progress bar and shows the total
        // size instead.
        if (progress.status == Progress.FINISH || progress.status == Progress.NONE) { //下载完成或者无状态的时候
            downloadProgressContainer.setVisibility(View.GONE);
            tv_totalSize.setVisibility(View.VISIBLE);
        } else {
            downloadProgressContainer.setVisibility(View.VISIBLE);
            tv_totalSize.setVisibility(View.GONE);
            // zipSize is text such as "12.5MB". It is lowercased and stripped of "mb", so 12.5
            // becomes 13,107,200 bytes.
            float totalSize = Float.parseFloat(lessonsBean.getZipSize().toLowerCase().replace("mb", "")) * 1024 * 1024;
            // Progress is scaled to the declared size. With 5,000,000 of 10,000,000 bytes and
            // "12.5MB" declared, the result is 6,553,600 bytes, which shows as 6.25MB.
            long curSizeLong = (long) (progress.currentSize * totalSize / progress.totalSize);
            String curSize = decimalFormat.format(curSizeLong / 1024.0f / 1024.0f) + "MB";
            tv_curDownloadSize.setText(curSize + "/" + lessonsBean.getZipSize());
            // The fraction from 0 to 1 is scaled to 0–10000, so half done sets 5000.
            progressBar.setProgress((int) (progress.fraction * 10000));
        }
    }

    public void click() {
        // Without a download URL, the lesson's content is not ready: a toast is shown and nothing
        // is downloaded.
        if (StringUtils.isEmpty(lessonsBean.getZipDownloadUrl())) {
            ToastUtil.showToast(MainApplication.getContext(), "课程内容正在制作中，请耐心等待");
            return;
        }

        download();
    }

    private void download() {

        // With no task yet, a new one is created. It goes through the mobile-data dialog when the
        // network helper asks for that warning.
        if (task == null) {
            if (NetworkMonitorHelper.getInstance().isShow4GWarnDialog()) {
                DialogManager.getInstance().showTextDialog(this.itemView.getContext(), "当前正在使用移动数据流量，是否继续下载？", "仍然下载", "取消下载",
                        (View yesView) -> {
                            createNewDownloadTask();
                        }, null);
            } else {
                createNewDownloadTask();
            }
        } else {
            Progress progress = task.progress;

            // Paused, idle and failed tasks are restarted, and waiting or running ones are paused.
            // Finished ones only show a toast and return, so no event is posted and the row is not
            // refreshed.
            switch (progress.status) {
                case Progress.PAUSE:
                case Progress.NONE:
                case Progress.ERROR:
                    if (NetworkMonitorHelper.getInstance().isShow4GWarnDialog()) {
                        DialogManager.getInstance().showTextDialog(this.itemView.getContext(), "当前正在使用移动数据流量，是否继续下载？", "仍然下载", "取消下载",
                                (View yesView) -> {
                                    // save() is called before start() on each restart path.
                                    task.save().start();
                                }, null);
                    } else {
                        task.save().start();
                    }
                    break;
                case Progress.WAITING:
                case Progress.LOADING:
                    task.pause();
                    break;
                case Progress.FINISH:
                    ToastUtil.showToast(MainApplication.getContext(), "课节已经下载完成");
                    return;
            }
            // Other rows are told to update their buttons, then this row is redrawn from the
            // task's progress.
            EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.refreshButtonStatus.getValue()));
            refresh(progress);
        }
    }

    private void createNewDownloadTask() {
        // The new download is keyed by this holder's key and carries the lesson. This holder's
        // task field is not set here.
        OkDownloadUtils.request(lessonsBean.getZipDownloadUrl(), getTag(), lessonsBean).start();

        // downloadListRefresh is posted together with refreshButtonStatus after the new task
        // starts.
        BaseCommand command = new BaseCommand(BaseCommand.CommandType.downloadListRefresh.getValue());
        EventBus.getDefault().post(command);
        EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.refreshButtonStatus.getValue()));
    }

    public void setTag(String tag1) {
        tag = tag1;
    }

    public String getTag() {
        return tag;
    }

    //注意：这里一定要区分：未下载的时候、正在下载的时候、下载完成的时候，三个状态按钮的颜色是不一样的，处理时候不要写错
    public void setButtonStyle(int status) {

        // Any status not listed here leaves the button as it was.
        switch (status) {
            case Progress.PAUSE:
            case Progress.NONE:
            case Progress.ERROR:
                btn_download.setText("下载");
                btn_download.setBackgroundResource(R.drawable.shape_download_btn_normal);
                break;
            case Progress.WAITING:
            case Progress.LOADING:
                btn_download.setText("暂停");
                btn_download.setBackgroundResource(R.drawable.shape_download_btn_start);
                break;
            case Progress.FINISH:
                btn_download.setText("已下载");
                btn_download.setBackgroundResource(R.drawable.shape_download_btn_finish);
                break;
        }
    }
}
