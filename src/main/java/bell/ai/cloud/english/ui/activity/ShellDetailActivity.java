/*
 * Shows the user's shell balance and a list of shell changes, split into an earned tab and a spent
 * tab. A CoinPresenter fetches both. getUserCoinInfoResponse fills in the balance, and
 * getCoinChangeDetailResponse refills the list that is shared with ShellDetailAdapter. searchType,
 * set from the selected tab, is both the request filter and the adapter's display mode. Each path
 * that requests data first checks the network and shows the no-network panel instead of calling
 * the presenter when offline; a non-null response hides the panel again.
 */
package bell.ai.cloud.english.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.http.contract.CoinContract;
import bell.ai.cloud.english.http.presenter.CoinPresenter;
import bell.ai.cloud.english.http.task.GetCoinChangeDetailTask;
import bell.ai.cloud.english.http.task.GetUserCoinInfoTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.ui.activity.adapter.ShellDetailAdapter;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.ToolbarUtil;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ShellDetailActivity extends MainBaseActivity implements TabLayout.OnTabSelectedListener,CoinContract.View {
    public final String TAG = getClass().getSimpleName();
    private TextView tv_shellCount;
    private RecyclerView mRecyclerView;
    private ConstraintLayout networkContainer;
    private Button btn_refresh;
    private LinearLayoutManager linearLayoutManager;
    private ShellDetailAdapter mShellDetailAdapter;
    /**
     * A single list instance is handed to the adapter; responses clear and refill it in place
     * instead of replacing it.
     */
    private List<GetCoinChangeDetailTask.ResponseParams.DataBean> shellConsumeDetails;
    private CoinPresenter mPresenter;
    private TabLayout tabLayout;
    /**
     * The tab index doubles as the tag read in onTabSelected: tab 0 maps to searchType 1 and tab 1
     * maps to searchType 2.
     */
    private String[] tabTitles = {"获取", "使用"};
    /**
     * currentTabIndex and searchType start in step (tab 0, type 1), so the first tab's initial
     * selection does not send a second request.
     */
    private int currentTabIndex = 0;
    private int searchType = 1;
    /**
     * Page 1 with size 1000 fetches up to 1000 records in one call; nothing here loads further
     * pages.
     */
    private int page = 1;
    private int size = 1000;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shell_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarBackButton();
        setToolbarTitle("贝壳明细");
        ToolbarUtil.setToolbarTitleColor(getToolbar(), ContextCompat.getColor(MainApplication.getContext(), R.color.white));
        ToolbarUtil.setToolbarNavigationLeftImg(getToolbar(), R.mipmap.icon_back_nobg);
        tabLayout = findViewById(R.id.activity_shell_detail_tabLayout);
        tabLayout.addOnTabSelectedListener(this);

        networkContainer = findViewById(R.id.view_no_network_container);
        mRecyclerView = findViewById(R.id.activity_shell_detail_recyclerView);
        tv_shellCount = findViewById(R.id.activity_shell_detail_tv_shellCount);
        btn_refresh = findViewById(R.id.view_no_network_btn_refresh);
        if (mPresenter == null) {
            mPresenter = new CoinPresenter();
            mPresenter.setView(this);
        }
        // Retry repeats both initial requests with the current searchType; when still offline it
        // only keeps the panel visible.
        btn_refresh.setOnClickListener(view -> {
            if (!DeviceUtil.checkNetwork()) {
                networkContainer.setVisibility(View.VISIBLE);
                return;
            }
            if (mPresenter != null) {
                mPresenter.getUserCoinInfo();
                mPresenter.getCoinChangeDetail(new GetCoinChangeDetailTask.RequestParams(searchType, page, size));
            }
        });
    }

    @Override
    protected void onChildMessageEvent(BaseCommand command) {
        super.onChildMessageEvent(command);
        if (command.getType().equals(BaseCommand.CommandType.onNetworkStatus.getValue())) {
            // -1: no network connection
            if (command.getArg2() == -1) {
                networkContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initData() {
        // Adding the first tab to an empty TabLayout selects it and fires onTabSelected, because
        // the listener was registered in initView. That call returns early because currentTabIndex
        // is already 0.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setTag(i);
            tab.setText(tabTitles[i]);
            tabLayout.addTab(tab);
        }

        shellConsumeDetails = new ArrayList<>();
        mShellDetailAdapter = new ShellDetailAdapter(shellConsumeDetails);
        linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mShellDetailAdapter);
        // The adapter gets its search type before the list, so rows are bound with the right mode.
        mShellDetailAdapter.setSearchType(searchType);
        mShellDetailAdapter.setList(shellConsumeDetails);

        if (!DeviceUtil.checkNetwork()) {
            networkContainer.setVisibility(View.VISIBLE);
            return;
        }
        mPresenter.getUserCoinInfo();
        mPresenter.getCoinChangeDetail(new GetCoinChangeDetailTask.RequestParams(searchType, page, size));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int tabIndex = (int) tab.getTag();
        switch (tabIndex) {
            case 0:
                // Choosing the tab already recorded in currentTabIndex returns without a request,
                // for example the automatic selection of tab 0 during initData.
                if (currentTabIndex == 0) {
                    return;
                }
                searchType = 1;
                break;
            case 1:
                if (currentTabIndex == 1) {
                    return;
                }
                searchType = 2;
                break;
            default:
                break;
        }
        currentTabIndex = (int) tab.getTag();
        // When offline, currentTabIndex and searchType are already updated, but the previous rows
        // stay under the no-network panel. The retry button later loads the new type.
        if (!DeviceUtil.checkNetwork()) {
            networkContainer.setVisibility(View.VISIBLE);
            return;
        }
        if (mPresenter != null) {
            mPresenter.getCoinChangeDetail(new GetCoinChangeDetailTask.RequestParams(searchType, page, size));
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.destroy();
        mPresenter = null;
        tabLayout.removeOnTabSelectedListener(this);
        mRecyclerView.setAdapter(null);
    }

    @Override
    public void getUserCoinInfoResponse(GetUserCoinInfoTask.ResponseParams responseParams) {
        if (responseParams != null) {
            // The balance is shown as a plain number through string concatenation.
            tv_shellCount.setText(responseParams.getBalance() + "");
            networkContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void getCoinChangeDetailResponse(GetCoinChangeDetailTask.ResponseParams responseParams) {
        if (responseParams != null) {
            networkContainer.setVisibility(View.GONE);
            // A null or empty data list clears the rows, so switching to a tab with no records
            // does not leave the other tab's entries showing.
            if (responseParams.getData() != null && responseParams.getData().size() > 0) {
                shellConsumeDetails.clear();
                shellConsumeDetails.addAll(responseParams.getData());
            }else {
                shellConsumeDetails.clear();
            }
            // Setting searchType again here makes the rows match the tab of the latest request.
            mShellDetailAdapter.setSearchType(searchType);
            mShellDetailAdapter.setList(shellConsumeDetails);
        }

    }

    @Override
    public void showDialog(String msg) {
        showLoadingDialog(msg);
    }

    @Override
    public void hideDialog() {
        dismissLoadingDialog();
    }
}
