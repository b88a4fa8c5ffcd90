/*
 * Lists coin balance changes with a description, a signed or plain amount and a formatted time.
 * searchType 1 prefixes amounts with "+", and any other value shows them as they are.
 */
package bell.ai.cloud.english.ui.activity.adapter;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.http.task.GetCoinChangeDetailTask;
import bell.ai.cloud.english.utils.DateUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShellDetailAdapter extends BaseQuickAdapter<GetCoinChangeDetailTask.ResponseParams.DataBean, BaseViewHolder> {

    /**
     * Defaults to 1. Changing it does not redraw rows already shown; they change only when
     * rebound.
     */
    private int searchType = 1;

    public ShellDetailAdapter(@Nullable List<GetCoinChangeDetailTask.ResponseParams.DataBean> data) {
        super(R.layout.recycler_item_shell_detail, data);
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    @Override
    protected void convert(@NotNull BaseViewHolder baseViewHolder, GetCoinChangeDetailTask.ResponseParams.DataBean shellConsumeDetail) {
        baseViewHolder.setText(R.id.recycler_item_shell_detail_tv_consumeDesc, shellConsumeDetail.getDescription());
        if (searchType == 1) {
            baseViewHolder.setText(R.id.recycler_item_shell_detail_tv_consumeCount,  "+" + shellConsumeDetail.getAmount());
        } else {
            // Any other type shows the amount unchanged, for example 5 shows as "5".
            baseViewHolder.setText(R.id.recycler_item_shell_detail_tv_consumeCount, "" + shellConsumeDetail.getAmount());
        }

        // createTime is read as seconds and turned into milliseconds. The 1000L makes the product
        // long, so a large int seconds value cannot overflow; for example, 2 becomes 2000 ms.
        baseViewHolder.setText(R.id.recycler_item_shell_detail_tv_consumeTime, DateUtil.format(shellConsumeDetail.getCreateTime() * 1000L, "yyyy-MM-dd HH:mm:ss"));
    }
}
