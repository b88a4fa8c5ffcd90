/*
 * Shows one letter per row; the row at clickIndex is white bold text on a shaped background, and
 * the others are normal on transparent. changeStyle is given the tapped view and its position. It
 * restyles the old row directly if that row is still attached, updates clickIndex, then styles the
 * tapped row without a full refresh. Rows that were not attached pick up the right style from
 * clickIndex on their next bind.
 */
package bell.ai.cloud.english.ui.activity.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SidebarLetterAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Selected position; 0, so the first letter is selected before any click.
     */
    private int clickIndex = 0;

    public SidebarLetterAdapter(@Nullable List<String> data) {
        super(R.layout.recycler_item_sidebar_letter, data);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder baseViewHolder, String letter) {
        TextView contextView = baseViewHolder.itemView.findViewById(R.id.recycler_item_sidebar_letter_tv_letter);
        contextView.setText(letter);
        innerChangeStyle(baseViewHolder.itemView, contextView, baseViewHolder.getAdapterPosition());
    }

    /**
     * Both branches set colour, boldness and background, so a recycled view never keeps the style
     * of its previous row.
     */
    private void innerChangeStyle(View view, TextView contextView, int index) {
        if (index == clickIndex) {
            contextView.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.white));
            contextView.getPaint().setFakeBoldText(true);
            view.setBackgroundResource(R.drawable.shape_sidebar_letter_bg);
        } else {
            contextView.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.text_color));
            contextView.getPaint().setFakeBoldText(false);
            view.setBackgroundColor(ContextCompat.getColor(MainApplication.getContext(), R.color.transparent));
        }
    }

    /**
     * 点击事件需要，改变自身的样式
     */
    public void changeStyle(View selectView, int index) {
        // Tapping the selected letter again changes nothing.
        if (index == clickIndex) return;
        //把上一个改变样式
        View lastSelectView = getViewByPosition(clickIndex, R.id.recycler_item_sidebar_letter_container);
        if (lastSelectView != null) {
            TextView lastContext = lastSelectView.findViewById(R.id.recycler_item_sidebar_letter_tv_letter);
            lastContext.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.text_color));
            lastContext.getPaint().setFakeBoldText(false);
            lastSelectView.setBackgroundColor(ContextCompat.getColor(MainApplication.getContext(), R.color.transparent));
        }
        // Updated before innerChangeStyle, so index equals clickIndex there and the selected style
        // is applied.
        clickIndex = index;
        TextView contextView = selectView.findViewById(R.id.recycler_item_sidebar_letter_tv_letter);
        innerChangeStyle(selectView, contextView, index);
    }
}
