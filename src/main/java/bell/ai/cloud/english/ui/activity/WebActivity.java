/*
 * Shows a web page in a HomeWebView that is created in code and added to a container. gotoPage
 * passes the title, URL and autoTitle flag. initData shows the loading dialog and loads the URL. A
 * webLoadFinish command closes the dialog and, when autoTitle is set, replaces the toolbar title
 * with the page's own. Back first navigates inside the web view before the activity closes.
 */
package bell.ai.cloud.english.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.view.HomeWebView;

public class WebActivity extends MainBaseActivity {
    public final String TAG = getClass().getSimpleName();
    private HomeWebView homeWebView;
    private FrameLayout webViewContainer;
    private String title, url;
    private boolean autoTitle;

    public static void gotoPage(Context mContext, String title, String url) {
        // Without the flag the toolbar keeps the title passed in.
        gotoPage(mContext, title, url, false);
    }

    public static void gotoPage(Context mContext, String title, String url, boolean autoTitle) {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("autoTitle", autoTitle);
        mContext.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarBackButton(view -> onBackPressed());
        webViewContainer = findViewById(R.id.activity_web_container);
        homeWebView = new HomeWebView(this);

        webViewContainer.addView(homeWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initData() {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        autoTitle = getIntent().getBooleanExtra("autoTitle", false);
        // An empty URL closes the page with a network-error toast before any loading dialog is
        // shown.
        if (StringUtils.isEmpty(url)) {
            ToastUtil.showToast(MainApplication.getContext(), "网络连接错误，请检查网络后重试");
            finish();
            return;
        }

        Logger.d(TAG, "url:" + url);
        setToolbarTitle(title);
        showLoadingDialog();
        homeWebView.loadUrl(url);
    }

    @Override
    protected void onChildMessageEvent(BaseCommand command) {
        super.onChildMessageEvent(command);
        // The dialog is dismissed on every load-finish command, including later navigations inside
        // the page.
        if (command.getType().equals(BaseCommand.CommandType.webLoadFinish.getValue())) {
            if (autoTitle) {
                String title = command.getArg1();
                // Skip page titles that are blank, "weixin" or just the page address
                if (!StringUtils.isEmpty(title) && !title.equalsIgnoreCase("weixin") && !title.toLowerCase().startsWith("http")) {
                    setToolbarTitle(title);
                }
            }

            dismissLoadingDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // When back() returns true the web view has handled the press and the activity stays open.
        if (homeWebView.back()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The view is detached, loaded with an empty page, cleared of history and destroyed, all
        // before super.onDestroy runs.
        webViewContainer.removeAllViews();
        if (homeWebView != null) {
            homeWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            homeWebView.clearHistory();
            homeWebView.destroy();
            homeWebView = null;
        }
        super.onDestroy();
    }
}
