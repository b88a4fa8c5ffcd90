/*
 * Provides the footer row type for a node-based recycler adapter. It inflates a fixed footer
 * layout, binds no data and ignores clicks, so the row always looks the same.
 */
package bell.ai.cloud.english.ui.activity.adapter.provider;

import android.view.View;

import bell.ai.cloud.english.R;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FooterNodeProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        // View type 2 keeps footer rows apart from the section rows (type 0) and content rows
        // (type 1) returned by the other providers in this package.
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycler_item_cache_info_footer;
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, @Nullable BaseNode data) {

    }

    @Override
    public void onChildClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data, int position) {

    }


}
