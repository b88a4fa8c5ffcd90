/*
 * Renders one cached lesson as a content row showing its English name and formatted size. Tapping
 * the row asks the user to confirm deletion. On confirmation, the lesson's files are deleted on a
 * background executor, and a deleteAllFileFinish command carrying the item is then posted on
 * EventBus so subscribers can react.
 */
package bell.ai.cloud.english.ui.activity.adapter.provider;

import android.text.format.Formatter;
import android.view.View;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.entity.CacheInfoItem;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.manager.CourseDownloadManager;
import bell.ai.cloud.english.utils.manager.DialogManager;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemNodeProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        // Type 1 marks content rows, placed under the type 0 section rows.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycler_item_cache_info_list_contentitem;
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, @Nullable BaseNode data) {

        if (data == null) return;

        // The adapter is expected to hand this provider only CacheInfoItem nodes; any other node
        // type fails this cast.
        CacheInfoItem entity = (CacheInfoItem) data;
        helper.setText(R.id.recycler_item_cacheinfo_contentItem_tv_title, entity.getLessonsBean().getLessonEnglishName());
        // formatFileSize turns a byte count into readable text, so 2,500,000 bytes shows as
        // roughly 2.5 MB.
        helper.setText(R.id.recycler_item_cacheinfo_contentItem_tv_size, Formatter.formatFileSize(getContext(), entity.getLessonSize()));
    }

    @Override
    public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data, int position) {

        final CacheInfoItem entity = (CacheInfoItem) data;

        // Only the positive callback deletes anything; null is passed for the other choice.
        DialogManager.getInstance().showTextDialog(getContext(), "确认删除课节【" + entity.getLessonsBean().getLessonName() + "】吗?", (yesView) -> {
            // File deletion runs on the shared executor to keep disk work off the UI thread.
            DeviceUtil.EXECUTORS.execute(() -> {
                CourseDownloadManager.getInstance().deleteLessonFile(entity.getLessonsBean());
                // This is posted from the executor thread, only after deleteLessonFile has
                // returned.
                EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.deleteAllFileFinish.getValue(), entity));
            });
        }, null);

    }
}
