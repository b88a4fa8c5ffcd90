package bell.ai.cloud.english;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bell.ai.cloud.english.ui.activity.WebActivity;
import bell.ai.cloud.english.utils.FileUtils;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web pages from the app's start against the stand-in backend: the mall pages in WebActivity and
 * HomeWebView (title, back through the history, local files) and H5 pay, which stays unpaid.
 * {@link PageEngine} plays the browser engine's part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class, shadows = WebJobsTest.PageEngine.class)
public class WebJobsTest {

    @Test
    public void mallPageShowsItsTitleGoesBackAndReadsLocalFiles() throws Exception {
        Activity web = ordersPage("13900001311");
        WebView view = AppHost.findWebView(web.getWindow().getDecorView());
        PageEngine engine = Shadow.extract(view);
        TextView title = web.findViewById(R.id.toolbar_tv_title);
        assertEquals("贝壳商城", title.getText().toString());
        String orders = engine.url();

        // a link on the page to the coupons page, then the toolbar's back walks the history
        String coupons = orders.replace("#/pages/order/", "#/pages/coupons/");
        engine.navigate(coupons);
        assertEquals(coupons, engine.url());
        web.findViewById(R.id.toolbar_img_back).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(orders, engine.url());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.toolbar_img_back).performClick();
        assertTrue(web.isFinishing());

        // the page asks for a local file through https://android_file/
        File image = new File(FileUtils.getOutputMediaFileDir(3, "" + UserInfoManager.getInstance().getUserInfo().getMemberId()), "cover.png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        WebResourceResponse response = engine.request("https://android_file/" + image.getAbsolutePath());
        assertEquals(200, response.getStatusCode());
        assertEquals("image/*", response.getMimeType());
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, response.getData().readAllBytes());
        assertNull(engine.request("https://android_file/" + image.getAbsolutePath() + ".missing"));
    }

    @Test
    public void h5PayHandsWeChatToTheSystemAndStaysUnpaid() throws Exception {
        Activity web = ordersPage("13900001312");
        PageEngine engine = Shadow.extract(AppHost.findWebView(web.getWindow().getDecorView()));
        String orders = engine.url();

        // Each URL is first offered to the served Alipay SDK, which takes none of these. (An Alipay
        // cashier URL is not tried: without the Alipay app the SDK asks Alipay's servers.)
        // WeChat H5 pay: the pay page opens in the WebView, coming from the mall page
        String redirect = orders.replace("#/pages/order/index", "#/pages/order/result");
        String pay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx2026&package=1&redirect_url="
                + URLEncoder.encode(redirect, "UTF-8");
        engine.navigate(pay);
        assertEquals(pay, engine.url());
        assertEquals(orders, engine.referer(pay));
        // its weixin:// link goes to the system, and the WebView goes back to the mall page
        engine.navigate("weixin://wap/pay?prepayid=wx2026");
        Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wechat.getAction());
        assertEquals("weixin://wap/pay?prepayid=wx2026", wechat.getDataString());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(orders, engine.url());
        // back from WeChat the page goes to the redirect URL, which the WebView shows
        engine.navigate(redirect);
        assertEquals(redirect, engine.url());
        assertEquals("贝壳商城", ((TextView) web.findViewById(R.id.toolbar_tv_title)).getText().toString());

        // another app's scheme goes to the system as it is
        engine.navigate("market://details?id=com.example.reader");
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.example.reader", view.getDataString());
        assertEquals(redirect, engine.url());
    }

    /** From the app's start: the parent centre's orders page, its permissions allowed, loaded. */
    private static Activity ordersPage(String phone) throws IOException {
        Activity parent = ParentJobsTest.parentCentre(phone);
        parent.findViewById(R.id.activity_parent_center_orderListContainer).performClick();
        ParentJobsTest.grantRequestedPermissions(parent);
        Activity web = AppHost.next(parent);
        assertEquals(WebActivity.class, web.getClass());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return web;
    }

    /**
     * The browser engine's part: it opens the pages of 127.0.0.1 it is asked for, keeps the history
     * and each page's title, tells the app's WebViewClient as a page starts and finishes, and asks
     * it first when the page goes to another URL. It fetches nothing from other hosts.
     */
    @Implements(WebView.class)
    public static class PageEngine extends ShadowWebView {
        private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>");

        @RealObject
        private WebView web;
        private final Map<String, String> titles = new HashMap<>();
        private final Map<String, String> referers = new HashMap<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            super.loadUrl(url, headers);
            open(url, null);
        }

        /** The page goes to the URL (a link or its script): the app's client may take it, else it opens. */
        void navigate(String url) {
            if (!getWebViewClient().shouldOverrideUrlLoading(web, url)) {
                open(url, url());
            }
        }

        /** The page asks for a resource: the app's client may answer it. */
        WebResourceResponse request(String url) {
            return getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
                public Uri getUrl() {
                    return Uri.parse(url);
                }

                public boolean isForMainFrame() {
                    return false;
                }

                public boolean isRedirect() {
                    return false;
                }

                public boolean hasGesture() {
                    return false;
                }

                public String getMethod() {
                    return "GET";
                }

                public Map<String, String> getRequestHeaders() {
                    return new HashMap<>();
                }
            });
        }

        String url() {
            return getUrl();
        }

        String referer(String url) {
            return referers.get(url);
        }

        private void open(String url, String referer) {
            referers.put(url, referer);
            pushEntryToHistory(url);
            show(url);
        }

        private void show(String url) {
            if (url.startsWith("http://127.0.0.1:") && !titles.containsKey(url)) {
                try {
                    Matcher m = TITLE.matcher(AppHost.get(url));
                    titles.put(url, m.find() ? m.group(1) : url);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                getWebViewClient().onPageStarted(web, url, null);
                getWebViewClient().onPageFinished(web, url);
            }, 50);
        }

        @Implementation
        @Override
        protected String getTitle() {
            return titles.containsKey(getUrl()) ? titles.get(getUrl()) : getUrl();
        }

        @Implementation
        protected boolean canGoBackOrForward(int steps) {
            WebBackForwardList history = copyBackForwardList();
            int index = history.getCurrentIndex() + steps;
            return index >= 0 && index < history.getSize();
        }

        @Implementation
        @Override
        protected void goBackOrForward(int steps) {
            super.goBackOrForward(steps);
            show(getUrl());
        }
    }
}
