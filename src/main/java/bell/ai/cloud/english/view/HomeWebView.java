package bell.ai.cloud.english.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import bell.ai.cloud.english.js.AndroidToJsInterface;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.utils.GsonUtil;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.WXH5PayUtils;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.lzy.okgo.utils.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 主页面webView
 */
public class HomeWebView extends WebView {
    public final String TAG = "Web";

    public HomeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public HomeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        //支持js
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts reach the bridge as window.android.
        addJavascriptInterface(new AndroidToJsInterface(), "android"); // Android与JS交互的接口
        // 添加User-Agent,以便于JS识别
        String oldAgent = settings.getUserAgentString();
        // Example: an agent "Mozilla/5.0 ..." becomes "bellEnglish/Mozilla/5.0 ...", which scripts
        // can match in navigator.userAgent.
        String newAgent = "bellEnglish/" + oldAgent;
        settings.setUserAgentString(newAgent);
        // 适配屏幕尺寸
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        // 允许访问内容提供者
        settings.setAllowContentAccess(true);
        //启用或禁用 DOM（Document Object Model） storage API
        settings.setDomStorageEnabled(true);
        // 禁止出现网页缩放控制
        settings.setDisplayZoomControls(false);
        // 允许自动加载图片
        settings.setLoadsImagesAutomatically(true);
        // 编码类型
        settings.setDefaultTextEncodingName("utf-8");
        // 媒体播放不需要用户手势触发
        settings.setMediaPlaybackRequiresUserGesture(false);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许混合内容（兼容模式）
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 允许访问文件
        settings.setAllowFileAccess(true);
        //允许 file URL 中的脚本访问其他 file URL 的内容
        settings.setAllowFileAccessFromFileURLs(true);
        //允许 file URL 中的脚本访问任意来源的内容
        settings.setAllowUniversalAccessFromFileURLs(true);
        //开启网页内容调试
        WebView.setWebContentsDebuggingEnabled(true);
        // Both clients are installed after all settings are applied.
        setWebViewClient(new HomeWebViewClient());
        // 设置浏览器WebChromeClient,便于接收对不同事件情况的处理，例如：网页标题、网页加载进度、网页图标等等信息及界面背景切换、网页跳转地址改变、系统显示错误信息等等
        setWebChromeClient(new HomeWebChromeClient());
    }

    /**
     * Tries steps -1, -2 and so on until no earlier entry exists. Example: with history [A
     * network, B WeChat pay, C current], step -1 hits B and is skipped, step -2 hits A, and
     * goBackOrForward(-2) runs. It returns false when no entry qualifies, so the caller can handle
     * back itself.
     */
    public boolean back() {
        WebBackForwardList history = copyBackForwardList();
        int back = -1;
        while (canGoBackOrForward(back)) {
            // The history is a snapshot, so the target entry is the current index plus the
            // negative step.
            int index = history.getCurrentIndex() + back;
            WebHistoryItem historyItem = history.getItemAtIndex(index);
            String url = historyItem.getUrl();
            if (URLUtil.isNetworkUrl(url) && !WXH5PayUtils.isWXH5Pay(url)) {
                goBackOrForward(back);
                return true;
            }
            back--;
        }
        return false;
    }

    /**
     * Must run on the UI thread, as evaluateJavascript requires. Backslashes are escaped before
     * quotes; reversing the order would double the backslash added for each quote. Example:
     * {"a":"it's"} becomes onNativeMessage('{"a":"it\'s"}'), and a null json arrives as the text
     * 'null'.
     */
    public void toJs(String json) {
        // 转义反斜杠和单引号，避免破坏 JS 字符串字面量
        String escaped = json == null ? null : json.replace("\\", "\\\\").replace("'", "\\'");
        String data = "javascript:onNativeMessage('" + escaped + "')";
        Logger.i("LiveActivity", "toWeb:" + data);
        // 调用 JS 中的 onNativeMessage 方法
        evaluateJavascript(data, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Logger.d("Web", "onReceiveValue: " + value);
            }
        });
    }

    private class HomeWebViewClient extends WebViewClient {
        /**
         * Set when a WeChat H5 payment URL loads; the next network navigation either uses it for
         * the redirect or clears it.
         */
        private WXH5PayUtils mWXH5PayHandler;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d(TAG, "shouldOverrideUrlLoading:" + url);
            if (StringUtils.isEmpty(url)) {
                Logger.e(TAG, "url is null.");
                return true;
            }
            // PayTask needs an Activity, so this view must be created with an Activity context, or
            // this cast throws ClassCastException.
            PayTask task = new PayTask((Activity) getContext()); // 支付宝
            // Returns true when the Alipay SDK takes over the URL as a payment page; the result
            // arrives later in the callback, whose UI work goes through HttpUtils.runOnUiThread.
            boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                @Override
                public void onPayResult(final H5PayResultModel result) {
                    // 支付结果返回
                    Logger.d(TAG, "onPayResult#" + GsonUtil.toJsonString(result));
                    // For result code "4000", the user is asked to install Alipay and no return
                    // URL is loaded.
                    if (result.getResultCode().equals("4000")) {
                        HttpUtils.runOnUiThread(() -> ToastUtil.showToast(getContext(), "请先安装支付宝，再进行支付"));
                        return;
                    }
                    // 支付结果返回
                    String url = result.getReturnUrl();
                    Logger.d(TAG, "getReturnUrl##url" + url);
                    if (!TextUtils.isEmpty(url)) {
                        // The payment's return page is loaded in this same WebView.
                        HttpUtils.runOnUiThread(() -> view.loadUrl(url));
                    }
                }
            });
            if (isIntercepted) {
                return true;
            }
            // Non-network schemes are never loaded in the WebView; all branches return true.
            // Failures to start an external app, such as no app handling the scheme, are only
            // printed.
            if (!URLUtil.isNetworkUrl(url)) {
                if (mWXH5PayHandler != null && mWXH5PayHandler.isWXLaunchUrl(url)) { // 微信
                    // After WeChat opens, back() moves history to the last network page that is
                    // not a payment page.
                    if (mWXH5PayHandler.launchWX(view, url)) {
                        back();
                    }
                } else {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            // Each payment start gets a fresh handler, and its pay result decides whether the
            // WebView loads the URL.
            if (WXH5PayUtils.isWXH5Pay(url)) {
                mWXH5PayHandler = new WXH5PayUtils();
                return mWXH5PayHandler.pay(url);
            }
            // 微信 H5 支付后的重定向处理
            if (mWXH5PayHandler != null) {
                if (mWXH5PayHandler.isRedirectUrl(url)) {
                    boolean redirected = mWXH5PayHandler.redirect();
                    mWXH5PayHandler = null;
                    return redirected;
                }
                mWXH5PayHandler = null;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.contains("https://android_file/")) {
                Logger.d(TAG, "internal shouldInterceptRequest##url:" + url);
                String filePath = url.replace("https://android_file/", "");
                try {
                    File file = new File(filePath.trim());
                    if (!file.exists()) {
                        // If the raw path is missing, the URL-decoded path is tried (for example
                        // "%20" becomes a space); if that is missing too, default handling
                        // applies. If decoding throws, the undecoded file is opened below, fails,
                        // and falls into the FileNotFoundException catch.
                        try {
                            filePath = URLDecoder.decode(filePath, "UTF-8");
                            file = new File(filePath.trim());
                            if (!file.exists()) {
                                return super.shouldInterceptRequest(view, request);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The extension is the text after the last dot, lowercased; only image, video
                    // and audio MIME types are served, and anything else gets default handling.
                    String ext = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    if (mime == null || !(mime.startsWith("image/") || mime.startsWith("video/") || mime.startsWith("audio/"))) {
                        return super.shouldInterceptRequest(view, request);
                    }
                    FileInputStream fileInputStream = new FileInputStream(file);

                    String responseType = "image/*";
                    if (filePath.endsWith("mp4")) {
                        responseType = "video/mp4";
                    } else if (filePath.endsWith("mp3")) {
                        responseType = "audio/mp3";
                    }

                    WebResourceResponse response = new WebResourceResponse(responseType, "UTF-8", fileInputStream);
                    // setStatusCodeAndReasonPhrase is available from API 21.
                    response.setStatusCodeAndReasonPhrase(200, "Android Definite.");

                    Map<String, String> reponseHeaders = new HashMap<>();
                    reponseHeaders.put("content-length", file.length() + "");
                    reponseHeaders.put("content-type", responseType);
                    // The wildcard CORS header lets pages from any origin read these local files
                    // through script.
                    reponseHeaders.put("Access-Control-Allow-Origin", "*");
                    response.setResponseHeaders(reponseHeaders);

                    return response;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load, so such pages are never shown.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start posts webLoadStart, and each finish below posts webLoadFinish with
            // the page title.
            BaseCommand command = new BaseCommand(BaseCommand.CommandType.webLoadStart.getValue());
            EventBus.getDefault().post(command);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            BaseCommand command = new BaseCommand(BaseCommand.CommandType.webLoadFinish.getValue(), view.getTitle());
            EventBus.getDefault().post(command);
        }
    }

    private class HomeWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Logger.d(TAG, "onJsAlert");
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        /**
         * The dialog cannot be dismissed, so each request ends in exactly one grant or deny; grant
         * passes back every resource the page asked for.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            Logger.d(TAG, "onPermissionRequest.");
            new AlertDialog.Builder(getContext())
                    .setMessage(request.getOrigin() + " 请求使用摄像头或麦克风")
                    .setPositiveButton("允许", (dialog, which) -> request.grant(request.getResources()))
                    .setNegativeButton("拒绝", (dialog, which) -> request.deny())
                    .setCancelable(false)
                    .show();
        }
    }
}
