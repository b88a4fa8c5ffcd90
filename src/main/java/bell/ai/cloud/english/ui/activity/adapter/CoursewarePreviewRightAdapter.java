package bell.ai.cloud.english.ui.activity.adapter;

import bell.ai.cloud.english.entity.CoursewareInfoItem;
import bell.ai.cloud.english.entity.CoursewareInfoSectionItem;
import bell.ai.cloud.english.ui.activity.adapter.provider.PreviewItemNodeProvider;
import bell.ai.cloud.english.ui.activity.adapter.provider.PreviewSectionNodeProvider;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Courseware list on the right of the courseware preview: a full-span section per catalog
 * (type 0) and one row per courseware version (type 1).
 */
public class CoursewarePreviewRightAdapter extends BaseNodeAdapter {

    public CoursewarePreviewRightAdapter() {
        super(null);
        addFullSpanNodeProvider(new PreviewSectionNodeProvider());
        addNodeProvider(new PreviewItemNodeProvider());
    }

    @Override
    protected int getItemType(@NotNull List<? extends BaseNode> data, int position) {
        BaseNode node = data.get(position);
        if (node instanceof CoursewareInfoSectionItem) {
            return 0;
        } else if (node instanceof CoursewareInfoItem) {
            return 1;
        }
        return -1;
    }
}
