/*
 * Renders one courseware version as a content row in the preview list and turns a tap into a
 * preview request. Versions without a zip URL show a toast and go no further. Versions with a URL
 * are sent out as a clickPreviewItem command on EventBus for a subscriber to open.
 */
package bell.ai.cloud.english.ui.activity.adapter.provider;

import android.view.View;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.entity.CoursewareInfoItem;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ToastUtil;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PreviewItemNodeProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        // This shares type 1 and its row layout with the cached-lesson provider, so preview items
        // reuse the same content row.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycler_item_cache_info_list_contentitem;
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, @Nullable BaseNode data) {

        if (data == null) return;

        CoursewareInfoItem entity = (CoursewareInfoItem) data;
        // The title is a fixed prefix plus the version code.
        helper.setText(R.id.recycler_item_cacheinfo_contentItem_tv_title, "课件" + entity.getVersionBean().getVersionCode());
        // The size slot holds a tap-to-preview hint, because there is no file size to show.
        helper.setText(R.id.recycler_item_cacheinfo_contentItem_tv_size, "点击预览");
    }

    @Override
    public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data, int position) {
        final CoursewareInfoItem entity = (CoursewareInfoItem) data;

        // An empty zip URL means the content is not ready yet. The toast explains this, and
        // returning early means no preview command is posted.
        if (StringUtils.isEmpty(entity.getVersionBean().getZipUrl())) {
            ToastUtil.showToast(getContext(), "课程内容正在制作中，请耐心等待");
            return;
        }

        EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.clickPreviewItem.getValue(), entity));
    }
}
