/*
 * Tracks one WeChat H5 payment inside a WebView: isWXH5Pay spots the payment page, pay stores its
 * redirect_url, isRedirectUrl recognises the return by prefix, and isWXLaunchUrl with launchWX
 * hands app links to the system. The stored redirect_url is the only state, so each payment needs
 * its own instance.
 */
package bell.ai.cloud.english.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * 微信 H5 支付处理（一次支付一个实例）。
 * 支付页 https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?...&redirect_url=... 照常在 WebView 中打开，
 * 其中 weixin:// 链接交给微信客户端；支付后跳回 redirect_url 时由 WebView 加载结果页。
 */
public class WXH5PayUtils {

    private static final String TAG = "WXH5PayUtils";
    private static final String WX_H5_PAY_URL = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb";
    private static final String WX_LAUNCH_SCHEME = "weixin://";

    //支付完成后的跳转地址
    private String redirectUrl;

    /**
     * 是否是微信 H5 支付页地址。
     */
    public static boolean isWXH5Pay(String url) {
        return url != null && url.startsWith(WX_H5_PAY_URL);
    }

    /**
     * 记下支付页带的 redirect_url。返回 false：支付页由 WebView 自己加载。
     */
    public boolean pay(String url) {
        // getQueryParameter decodes the value and returns null when the parameter is absent, in
        // which case isRedirectUrl never matches.
        redirectUrl = Uri.parse(url).getQueryParameter("redirect_url");
        Logger.d(TAG, "pay##redirect_url:" + redirectUrl);
        return false;
    }

    /**
     * 是否是支付完成后的跳转地址。
     */
    public boolean isRedirectUrl(String url) {
        // Prefix matching lets the return URL carry extra path or query text.
        return !StringUtils.isEmpty(redirectUrl) && url != null && url.startsWith(redirectUrl);
    }

    /**
     * 支付完成后的跳转。返回 false：结果页由 WebView 加载。
     */
    public boolean redirect() {
        Logger.d(TAG, "redirect:" + redirectUrl);
        return false;
    }

    /**
     * 是否是拉起微信客户端的地址。
     */
    public boolean isWXLaunchUrl(String url) {
        return url != null && url.startsWith(WX_LAUNCH_SCHEME);
    }

    /**
     * 拉起微信，成功返回 true；未安装微信时提示并返回 false。
     */
    public boolean launchWX(WebView view, String url) {
        try {
            // ACTION_VIEW lets the system pick the app registered for the scheme; with none,
            // ActivityNotFoundException is thrown and caught below.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(view.getContext(), "请先安装微信，再进行支付");
            return false;
        }
    }
}
