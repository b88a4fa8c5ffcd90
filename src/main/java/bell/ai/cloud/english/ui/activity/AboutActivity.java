/*
 * Shows the about screen: the app version, a contact number that is dialled on tap, an upgrade
 * check, a debug-only courseware entry and the agreement links fetched through a LoginPresenter.
 * initView binds the views, installs the click handlers and creates the presenter, and initData
 * then fills the version, asks the presenter for the documents and shows or hides the course row.
 * The presenter answers through getDocument, which stores the response and rebuilds the agreement
 * row in changeDocument. The other LoginContract callbacks do nothing here, and onDestroy releases
 * the presenter.
 */
package bell.ai.cloud.english.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.http.contract.LoginContract;
import bell.ai.cloud.english.http.presenter.LoginPresenter;
import bell.ai.cloud.english.http.task.GetDocumentTask;
import bell.ai.cloud.english.http.task.GetUserInfoTask;
import bell.ai.cloud.english.http.task.LoginTask;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.DocumentProtocolUtils;
import bell.ai.cloud.english.utils.IntentUtils;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.PermissionsUtils;
import bell.ai.cloud.english.utils.manager.AppUpgradeManager;
import bell.ai.cloud.english.utils.manager.DialogManager;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

/**
 * @description: 关于我们
 */
public class AboutActivity extends MainBaseActivity implements LoginContract.View {
    public final String TAG = this.getClass().getSimpleName();
    private LoginPresenter mPresenter;
    /**
     * 文档
     */
    private GetDocumentTask.ResponseParams documentResponse;
    /**
     * 协议内容
     */
    private LinearLayout documentContainerUp;
    /**
     * 课程列表
     */
    private ConstraintLayout courseContainer;
    /**
     * 当前版本
     */
    private TextView tv_version;
    /**
     * 更新操作
     */
    private ConstraintLayout updateContainer;
    /**
     * 联系电话
     */
    private TextView tv_phone;
    /**
     * 联系方式
     */
    private ConstraintLayout contractContainer;
    /**
     * 线
     */
    private View line4;
    /**
     * 标题连续点击次数，用于进入调试页面
     */
    private int clickCount;
    /**
     * 上次点击时间
     */
    private long lastClickMillis;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarBackButton();
        // A tap within 500 ms of the previous one increments clickCount, and a slower tap resets
        // it to 0. The first tap of a burst lands on 0, so the count passes 15 on the 17th rapid
        // tap (taps 2 to 17 give 1 to 16). The counter then resets, so another 16 rapid taps are
        // needed to show the dialog again.
        setToolbarTitle("关于我们", view -> {
            if (System.currentTimeMillis() - lastClickMillis > 500) {
                clickCount = 0;
            } else {
                clickCount++;
                if (clickCount > 15) {
                    clickCount = 0;
                    // DebugActivity is opened only through the listener handed to the input
                    // dialog, not directly by the tap count.
                    DialogManager.getInstance().showInputDialog(AboutActivity.this, v -> IntentUtils.gotoPage(AboutActivity.this, DebugActivity.class));
                }
            }
            // The timestamp is updated on every tap, including taps that reset the count, so each
            // gap is measured from the tap just before it.
            lastClickMillis = System.currentTimeMillis();
        });

        documentContainerUp = findViewById(R.id.activity_about_documentContainerUp);
        courseContainer = findViewById(R.id.activity_about_courseList);
        tv_version = findViewById(R.id.activity_about_tv_version);
        updateContainer = findViewById(R.id.activity_about_updateContainer);
        contractContainer = findViewById(R.id.activity_about_contactContainer);
        line4 = findViewById(R.id.activity_about_line4);
        tv_phone = findViewById(R.id.activity_about_tv_contact);

        // Without a network connection the click does nothing. Otherwise the loading dialog is
        // shown before AppUpgradeManager.checkUpgrade runs, with false passed as its second
        // argument.
        updateContainer.setOnClickListener(v -> {
            if (!DeviceUtil.checkNetwork()) return;
            DialogManager.getInstance().showLoadDialog(AboutActivity.this);
            AppUpgradeManager.getInstance().checkUpgrade(AboutActivity.this, false);
        });

        courseContainer.setOnClickListener(view -> {
            if (!DeviceUtil.checkNetwork()) {
                return;
            }
            // The preview page opens only when the network check passes and the permission
            // callback reports true.
            PermissionsUtils.requestDownloadPagePermission(b -> {
                if (!b) return;
                IntentUtils.gotoPage(AboutActivity.this, CoursewarePreviewActivity.class);
            }, AboutActivity.this);
        });

        // The number dialled is whatever text tv_phone shows at the moment of the tap.
        contractContainer.setOnClickListener(v -> DeviceUtil.callPhone(AboutActivity.this, tv_phone.getText().toString()));

        // The presenter is created only when absent, and setView attaches this activity so that
        // getDocument and the dialog callbacks reach it.
        if (mPresenter == null) {
            mPresenter = new LoginPresenter();
            mPresenter.setView(this);
        }
    }

    @Override
    protected void initData() {
        tv_version.setText("v" + DeviceUtil.getVersionName(MainApplication.getContext()));
        // The document list comes back through getDocument, not as a return value.
        if (mPresenter != null) mPresenter.getDocument();
        GetUserInfoTask.ResponseParams userInfo = UserInfoManager.getInstance().getUserInfo();
        // The course row and its divider line are shown only when user info exists and its debug
        // flag equals 1. Missing user info or any other flag value hides both.
        if (userInfo != null && userInfo.getDebug() == 1) {
            courseContainer.setVisibility(View.VISIBLE);
            line4.setVisibility(View.VISIBLE);
        } else {
            courseContainer.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
        }
    }

    @Override
    public void loginSuccess(LoginTask.ResponseParams responseParams) {

    }

    @Override
    public void logoutCallback(boolean success) {

    }

    /**
     * 设置条款内容
     */
    private void changeDocument() {
        // The method returns before removeAllViews, so a null or empty response leaves the
        // existing agreement row unchanged.
        if (documentResponse == null || documentResponse.getAgreements() == null || documentResponse.getAgreements().isEmpty()) {
            Logger.e(TAG, "changeDocument##no document.");
            return;
        }
        // The container is cleared first so that a repeated response replaces the links instead of
        // adding them a second time.
        documentContainerUp.removeAllViews();
        // Each agreement is looked up by its key, and a missing key skips its link. With all three
        // present, the row reads user_agreement, then "、", then private, then "和", then children.
        // Each separator is added together with the link before it.
        GetDocumentTask.ResponseParams.AgreementsBean userServerProtocolBean = DocumentProtocolUtils.getAgreementsBean(documentResponse, "user_agreement");
        GetDocumentTask.ResponseParams.AgreementsBean user_private = DocumentProtocolUtils.getAgreementsBean(documentResponse, "private");
        GetDocumentTask.ResponseParams.AgreementsBean user_children = DocumentProtocolUtils.getAgreementsBean(documentResponse, "children");
        if (userServerProtocolBean != null) {
            documentContainerUp.addView(DocumentProtocolUtils.getTextView(this, userServerProtocolBean));
            TextView withTV2 = new TextView(this);
            withTV2.setText("、");
            withTV2.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.text_color));
            withTV2.setTextSize(11);
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
            withTV2.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            documentContainerUp.addView(withTV2);
        }
        if (user_private != null) {
            documentContainerUp.addView(DocumentProtocolUtils.getTextView(this, user_private));
            TextView withTV = new TextView(this);
            withTV.setText("和");
            withTV.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.text_color));
            withTV.setTextSize(11);
            withTV.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            documentContainerUp.addView(withTV);
        }
        if (user_children != null) {
            documentContainerUp.addView(DocumentProtocolUtils.getTextView(this, user_children));
        }
    }

    @Override
    public void getCaptchaCallback(boolean success) {

    }

    @Override
    public void getDocument(GetDocumentTask.ResponseParams responseParams) {
        // The response is kept in a field, and changeDocument reads it from there.
        documentResponse = responseParams;
        changeDocument();
    }

    @Override
    public void showDialog(String message) {
        showLoadingDialog(message);
    }

    @Override
    public void hideDialog() {
        dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        // The presenter's destroy is called and the field is set to null when the activity goes
        // away.
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.destroy();
            mPresenter = null;
        }
    }
}
