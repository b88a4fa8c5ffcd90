package bell.ai.cloud.english.ui.activity.adapter;

import bell.ai.cloud.english.entity.CacheInfoFooterItem;
import bell.ai.cloud.english.entity.CacheInfoItem;
import bell.ai.cloud.english.entity.CacheInfoSectionItem;
import bell.ai.cloud.english.ui.activity.adapter.provider.FooterNodeProvider;
import bell.ai.cloud.english.ui.activity.adapter.provider.ItemNodeProvider;
import bell.ai.cloud.english.ui.activity.adapter.provider.SectionNodeProvider;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Tree of cached lessons: a full-span section per catalog (type 0), one row per lesson (type 1)
 * and the section footer (type 2).
 */
public class CacheInfoAdapter extends BaseNodeAdapter {

    public CacheInfoAdapter() {
        super(null);
        addFullSpanNodeProvider(new SectionNodeProvider());
        addNodeProvider(new ItemNodeProvider());
        addFooterNodeProvider(new FooterNodeProvider());
    }

    @Override
    protected int getItemType(@NotNull List<? extends BaseNode> data, int position) {
        BaseNode node = data.get(position);
        if (node instanceof CacheInfoSectionItem) {
            return 0;
        } else if (node instanceof CacheInfoItem) {
            return 1;
        } else if (node instanceof CacheInfoFooterItem) {
            return 2;
        }
        return -1;
    }
}
