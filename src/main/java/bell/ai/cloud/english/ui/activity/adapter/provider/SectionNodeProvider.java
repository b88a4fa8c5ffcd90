/*
 * Renders the expandable section header for the cache list, with a title, the section's total
 * cached size and an arrow showing whether it is expanded. A tap expands or collapses the
 * section's children through the adapter, then redraws the arrow from the updated state.
 */
package bell.ai.cloud.english.ui.activity.adapter.provider;

import android.text.format.Formatter;
import android.view.View;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.entity.CacheInfoSectionItem;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SectionNodeProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        // Type 0 sets section headers apart from the type 1 content rows and the type 2 footer.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycler_item_cache_info_list_sectionitem;
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, @Nullable BaseNode data) {

        // Only CacheInfoSectionItem nodes are expected here; the adapter maps type 0 to this
        // provider.
        CacheInfoSectionItem entity = (CacheInfoSectionItem) data;

        helper.setText(R.id.recycler_item_cacheinfo_section_tv_title, entity.getTitle());
        // getTotalSize is a byte count, shown as readable text such as roughly 50 MB for
        // 50,000,000 bytes.
        helper.setText(R.id.recycler_item_cacheinfo_section_tv_size, Formatter.formatFileSize(getContext(), entity.getTotalSize()));
        // The arrow is redrawn on every bind so a reused view never keeps another section's arrow.
        if (entity.isExpanded()) {
            helper.setBackgroundResource(R.id.recycler_item_cacheinfo_section_arrowContainer_img_arrow, R.mipmap.icon_up);
        } else {
            helper.setBackgroundResource(R.id.recycler_item_cacheinfo_section_arrowContainer_img_arrow, R.mipmap.icon_down);
        }
    }

    @Override
    public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data, int position) {
        // The adapter toggles the expanded flag first, so the branch below reads the state after
        // the tap.
        getAdapter().expandOrCollapse(position);

        CacheInfoSectionItem entity = (CacheInfoSectionItem) data;

        if (entity.isExpanded()) {
            helper.setBackgroundResource(R.id.recycler_item_cacheinfo_section_arrowContainer_img_arrow, R.mipmap.icon_up);
        } else {
            helper.setBackgroundResource(R.id.recycler_item_cacheinfo_section_arrowContainer_img_arrow, R.mipmap.icon_down);
        }
    }
}
