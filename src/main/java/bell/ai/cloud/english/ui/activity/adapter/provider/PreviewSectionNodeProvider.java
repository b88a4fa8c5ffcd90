/*
 * Renders the expandable section header for the courseware preview list. The header shows a title,
 * an empty size field and an up or down arrow that follows the node's expanded state. A tap
 * toggles the section through the adapter and then redraws the arrow from the new state.
 */
package bell.ai.cloud.english.ui.activity.adapter.provider;

import android.view.View;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.entity.CoursewareInfoSectionItem;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PreviewSectionNodeProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        // Type 0 marks section headers, which sit above the type 1 preview items.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycler_item_cache_info_list_sectionitem;
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, @Nullable BaseNode data) {
        CoursewareInfoSectionItem entity = (CoursewareInfoSectionItem) data;

        helper.setText(R.id.recycler_item_cacheinfo_section_tv_title, entity.getTitle());
        // The size text is blanked because courseware sections carry no size. Setting it on every
        // bind also clears any text left over when a recycled view is reused.
        helper.setText(R.id.recycler_item_cacheinfo_section_tv_size, "");
        helper.setGone(R.id.recycler_item_cacheinfo_section_img_arrow, true);
        // The arrow is set on every bind, because a recycled header may still show the arrow of
        // another section.
        if (entity.isExpanded()) {
            helper.setBackgroundResource(R.id.recycler_item_cacheinfo_section_arrowContainer_img_arrow, R.mipmap.icon_up);
        } else {
            helper.setBackgroundResource(R.id.recycler_item_cacheinfo_section_arrowContainer_img_arrow, R.mipmap.icon_down);
        }
    }

    @Override
    public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data, int position) {
        // expandOrCollapse flips the node's expanded flag before the check below. The arrow then
        // matches the new state; reading the flag before this call would show the old one.
        getAdapter().expandOrCollapse(position);

        CoursewareInfoSectionItem entity = (CoursewareInfoSectionItem) data;

        if (entity.isExpanded()) {
            helper.setBackgroundResource(R.id.recycler_item_cacheinfo_section_arrowContainer_img_arrow, R.mipmap.icon_up);
        } else {
            helper.setBackgroundResource(R.id.recycler_item_cacheinfo_section_arrowContainer_img_arrow, R.mipmap.icon_down);
        }
    }


}
