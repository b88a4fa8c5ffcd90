/*
 * Shows the parent center screen: a header with the cached user's name, age, balance, avatar and
 * gender icon, plus rows that open other screens. On first load it asks UserInfoPresenter for
 * fresh user info. The presenter answers through getUserInfoCallback, which stores the result in
 * UserInfoManager and then redraws from that shared cache. On restart the screen redraws from the
 * cache alone, without a request. All row clicks go through one onClick; store, order, coupon and
 * address rows check the network first, and the last three also wait for a pay-page permission
 * result.
 */
package bell.ai.cloud.english.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.http.ServiceAPI;
import bell.ai.cloud.english.http.contract.UserInfoContract;
import bell.ai.cloud.english.http.presenter.UserInfoPresenter;
import bell.ai.cloud.english.http.task.GetUserInfoTask;
import bell.ai.cloud.english.http.task.OSSUploadTask;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.IntentUtils;
import bell.ai.cloud.english.utils.PermissionsUtils;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.manager.DialogManager;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

public class ParentCenterActivity extends MainBaseActivity implements View.OnClickListener, UserInfoContract.View {

    private CircleImageView roundImageView;
    private TextView tv_beikeCount, tv_age, tv_name;
    private ImageView img_gender;
    private ConstraintLayout userInfoContainer, orderListContainer, beikeStoreContainer, aboutUsContainer, settingContainer, ticketContainer, receiveContainer;
    private LinearLayout beikeCountContainer;
    /**
     * Created and bound to this view in initView, then destroyed and cleared in onDestroy, so it
     * is null only before initView or after destruction.
     */
    private UserInfoPresenter mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_parent_center;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarBackButton();
        setToolbarTitle("家长中心");

        roundImageView = findViewById(R.id.activity_parent_center_img_header);
        tv_beikeCount = findViewById(R.id.activity_parent_center_tv_beikeCount);
        tv_age = findViewById(R.id.activity_parent_center_tv_age);
        tv_name = findViewById(R.id.activity_parent_center_tv_name);
        img_gender = findViewById(R.id.activity_parent_center_img_gender);
        userInfoContainer = findViewById(R.id.activity_parent_center_userInfoContainer);
        orderListContainer = findViewById(R.id.activity_parent_center_orderListContainer);
        beikeStoreContainer = findViewById(R.id.activity_parent_center_beikeStoreContainer);
        aboutUsContainer = findViewById(R.id.activity_parent_center_aboutUsContainer);
        settingContainer = findViewById(R.id.activity_parent_center_settingContainer);
        beikeCountContainer = findViewById(R.id.activity_parent_center_beikeCountContainer);
        ticketContainer = findViewById(R.id.activity_parent_center_ticketContainer);
        receiveContainer = findViewById(R.id.activity_parent_center_receiveContainer);

        userInfoContainer.setOnClickListener(this);
        orderListContainer.setOnClickListener(this);
        beikeStoreContainer.setOnClickListener(this);
        aboutUsContainer.setOnClickListener(this);
        settingContainer.setOnClickListener(this);
        beikeCountContainer.setOnClickListener(this);
        ticketContainer.setOnClickListener(this);
        receiveContainer.setOnClickListener(this);
        // initData calls the presenter through refreshData(true) with no null check, so it has to
        // be set up here.
        mPresenter = new UserInfoPresenter();
        mPresenter.setView(this);
    }

    @Override
    protected void initData() {
        refreshData(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen only redraws from the UserInfoManager cache; no request is
        // made, so the values change only if something else updated the cache meanwhile.
        refreshData(false);
    }

    private void refreshData(boolean isRequestServer) {
        if (isRequestServer) {
            mPresenter.getUserInfo();
        } else {
            showDetail();
        }
    }

    private void showDetail() {
        // Reads the shared cache instead of a response object, so callers must store new data in
        // UserInfoManager before calling this.
        GetUserInfoTask.ResponseParams userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo != null) {
            tv_name.setText(userInfo.getUsername());
            tv_age.setText(DeviceUtil.getAgeDesc(userInfo.getBirthday()));
            // Concatenating with an empty string turns the number into a String, so the text
            // overload of setText is used rather than one that treats the value as a resource id.
            tv_beikeCount.setText(userInfo.getBalance() + "");
            // An avatar value containing "http" loads through Glide; an empty value, or one
            // without "http", falls back to the default image chosen by gender.
            if (!StringUtils.isEmpty(userInfo.getAvatar()) && userInfo.getAvatar().contains("http")) {
                Glide.with(this).load(userInfo.getAvatar()).into(roundImageView);
            } else {
                roundImageView.setImageResource(DeviceUtil.getDefaultHeader(userInfo.getGender()));
            }
            // Gender 1 selects the male icon; every other value, including 0 or any unknown code,
            // selects the female icon.
            img_gender.setImageResource(userInfo.getGender() == 1 ? R.mipmap.icon_gender_male : R.mipmap.icon_gender_female);
        } else {
            // With no cached user, none of the views are filled and a network error toast is shown
            // instead.
            ToastUtil.showToast(MainApplication.getContext(), "网络连接错误，请检查网络后重试");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_parent_center_userInfoContainer:
                // The edit page opens only when the permission request reports true; a false
                // result ends the click without any message.
                PermissionsUtils.requestEditPagePermission(result -> {
                    if (!result) {
                        return;
                    }
                    EditInfoActivity.goPage(this, true);
                }, this);

                break;
            case R.id.activity_parent_center_beikeStoreContainer:
                // The network check runs first; when it fails, this click does nothing more here.
                if (!DeviceUtil.checkNetwork()) {
                    return;
                }
                // This row only shows a prompt dialog and does not open a page.
                DialogManager.getInstance().showPromptDialog(this, "进入商城需要达到1000贝壳哦", "我知道了");
                break;
            case R.id.activity_parent_center_orderListContainer:
                if (!DeviceUtil.checkNetwork()) {
                    return;
                }
                // Uses the same network check and permission gate as the coupon and address rows;
                // the order list is a web page whose address comes from ServiceAPI.
                PermissionsUtils.requestPayPagePermission(result -> {
                    if (!result) {
                        return;
                    }
                    WebActivity.gotoPage(this, "我的订单", ServiceAPI.buy_course_list_url(), true);
                }, this);
                break;
            case R.id.activity_parent_center_settingContainer:
                // The settings, shell detail and about pages open with no network or permission
                // check.
                IntentUtils.gotoPage(this, SettingActivity.class);
                break;
            case R.id.activity_parent_center_beikeCountContainer:
                IntentUtils.gotoPage(this, ShellDetailActivity.class);
                break;
            case R.id.activity_parent_center_ticketContainer:
                if (!DeviceUtil.checkNetwork()) {
                    return;
                }
                PermissionsUtils.requestPayPagePermission(result -> {
                    if (!result) {
                        return;
                    }
                    WebActivity.gotoPage(this, "优惠券", ServiceAPI.ticket_url(), true);
                }, this);
                break;
            case R.id.activity_parent_center_receiveContainer:
                if (!DeviceUtil.checkNetwork()) {
                    return;
                }
                PermissionsUtils.requestPayPagePermission(result -> {
                    if (!result) {
                        return;
                    }

                    WebActivity.gotoPage(this, "收货信息", ServiceAPI.receive_url(), true);
                }, this);
                break;
            case R.id.activity_parent_center_aboutUsContainer:
                IntentUtils.gotoPage(this, AboutActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // The presenter is released and the field cleared, so a repeated call skips this
            // block.
            mPresenter.destroy();
            mPresenter = null;
        }
    }


    @Override
    public void updateUserInfoCallback(boolean isSuccess) {

    }

    @Override
    public void getUserInfoCallback(GetUserInfoTask.ResponseParams responseParams) {
        // A null response leaves both the cache and the views unchanged, and no toast is shown.
        if (responseParams != null) {
            // Cached first because showDetail reads from UserInfoManager, not from this parameter.
            UserInfoManager.getInstance().setUserInfo(responseParams);
            showDetail();
        }
    }

    @Override
    public void createUserInfoCallback(boolean isSuccess) {

    }

    @Override
    public void OSSUploadImageCallback(OSSUploadTask.ResponseParams responseParams) {

    }


    @Override
    public void showDialog(String msg) {
        // The message text is not passed on; the loading dialog is shown without it.
        showLoadingDialog();
    }

    @Override
    public void hideDialog() {
        dismissLoadingDialog();
    }
}
