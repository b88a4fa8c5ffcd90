/*
 * Lists lessons for download and pairs each lesson with the download task that OkDownloadUtils
 * holds under a tag derived from the lesson's resource path. The view holder receives both and
 * binds itself. unRegister walks every user task and destroys any ListDownloadListener registered
 * under that task's progress tag.
 */
package bell.ai.cloud.english.ui.activity.adapter;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.ui.activity.adapter.viewholder.DownloadItemViewHolder;
import bell.ai.cloud.english.ui.activity.adapter.viewholder.ListDownloadListener;
import bell.ai.cloud.english.utils.OkDownloadUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DownloadItemAdapter extends BaseQuickAdapter<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean, DownloadItemViewHolder> {

    public DownloadItemAdapter(@Nullable List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean> tasks) {
        super(R.layout.recycler_item_download, tasks);
    }

    @Override
    protected void convert(@NotNull DownloadItemViewHolder baseViewHolder, GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean) {
        // The lookup goes through the same tag function as the resource path, so a lesson finds
        // its task only when that task was stored under the tag of this path.
        DownloadTask downloadTask = OkDownloadUtils.getInstance().getUserTask(OkDownloadUtils.getResourceTag(lessonsBean.getResourcePath()));
        // Holder data is set before bind so that bind works on this lesson and task, not on those
        // of a recycled row.
        baseViewHolder.setHolderData(downloadTask, lessonsBean);
        baseViewHolder.bind();
    }

    public void unRegister() {
        Map<String, DownloadTask> taskMap = OkDownloadUtils.getInstance().getUserTaskMap();

        for (DownloadTask task : taskMap.values()) {
            // Only the listener stored under the task's own progress tag is checked, and listeners
            // of other types are left in place.
            DownloadListener downloadListener = task.listeners.get(task.progress.tag);
            if (downloadListener instanceof ListDownloadListener) {
                ListDownloadListener listDownloadListener = (ListDownloadListener) downloadListener;
                listDownloadListener.destroy();
            }
        }
    }
}
