/*
 * Shows the child entries of a courseware catalog as a list and highlights the row whose adapter
 * position equals clickItemIndex. A click records the tapped position and redraws every row so the
 * old highlight clears. It then posts a BaseCommand on the default EventBus that carries the
 * tapped item, so subscribers can react to the selection. setClickItemIndex moves the highlight
 * but does not redraw by itself.
 */
package bell.ai.cloud.english.ui.activity.adapter;

import androidx.core.content.ContextCompat;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.http.task.GetCoursewareInfoTask;
import bell.ai.cloud.english.js.BaseCommand;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoursewarePreviewLeftAdapter extends BaseQuickAdapter<GetCoursewareInfoTask.ResponseParams.CatalogsBean.ChildrenBean, BaseViewHolder> {

    /**
     * Highlighted position; it starts at 0, so the first row is highlighted before any click.
     */
    private int clickItemIndex = 0;

    public CoursewarePreviewLeftAdapter(@Nullable List<GetCoursewareInfoTask.ResponseParams.CatalogsBean.ChildrenBean> data) {
        super(R.layout.recycler_item_courseware_preview_left, data);
    }

    public void setClickItemIndex(int clickItemIndex) {
        this.clickItemIndex = clickItemIndex;
    }

    @Override
    protected void convert(@NotNull BaseViewHolder baseViewHolder, GetCoursewareInfoTask.ResponseParams.CatalogsBean.ChildrenBean childrenBean) {
        baseViewHolder.setText(R.id.recycler_item_courseware_preview_left_tv_title, childrenBean.getCatalogName());
        if (clickItemIndex == baseViewHolder.getAdapterPosition()) {
            baseViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(MainApplication.getContext(), R.color.app_subTheme_color));
        } else {
            baseViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(MainApplication.getContext(), R.color.transparent));
        }
        baseViewHolder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not when the row is bound, because the
            // holder may since have been rebound to a different row.
            clickItemIndex = baseViewHolder.getAdapterPosition();
            // A full refresh is needed because the previously highlighted row is not kept, and
            // only a rebind paints it transparent again.
            notifyDataSetChanged();
            EventBus.getDefault().post(new BaseCommand(
                    BaseCommand.CommandType.coursewarePreview_clickLeftItem.getValue(), childrenBean));
        });
    }
}
