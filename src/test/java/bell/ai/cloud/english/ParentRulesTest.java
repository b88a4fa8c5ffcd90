package bell.ai.cloud.english;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import bell.ai.cloud.english.ui.activity.DebugActivity;
import bell.ai.cloud.english.utils.FileUtils;
import bell.ai.cloud.english.utils.WXH5PayUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the parent and web jobs rest on: the debug page's gate and inputs, WeChat H5 pay's URL
 * rules, and which files count as this member's cache and go when it is cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class ParentRulesTest {

    @Test
    public void debugPageOpensOnlyAfterSeventeenQuickTapsAndTheCode() throws Exception {
        Activity about = ParentJobsTest.about("13900001321");
        android.view.View title = about.findViewById(R.id.toolbar_tv_title);
        for (int i = 0; i < 16; i++) {
            title.performClick();
        }
        assertFalse(inputDialogShown());
        // a pause of more than 500 ms starts the count again
        Thread.sleep(600);
        for (int i = 0; i < 16; i++) {
            title.performClick();
        }
        assertFalse(inputDialogShown());
        title.performClick();
        assertTrue(inputDialogShown());

        Dialog input = ShadowDialog.getLatestDialog();
        for (String code : new String[]{"", "lnyy.888", "LNYY.8888"}) {
            ShadowToast.reset();
            ((EditText) input.findViewById(R.id.dialog_input_edt)).setText(code);
            input.findViewById(R.id.dialog_input_btn_yes).performClick();
            assertEquals("授权码不正确", ShadowToast.getTextOfLatestToast());
            assertTrue(input.isShowing());
        }
        input.findViewById(R.id.dialog_input_btn_cancel).performClick();
        assertFalse(input.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // on the debug page a course id must be a number
        Activity debug = ParentJobsTest.openDebugPage(about);
        assertEquals(DebugActivity.class, debug.getClass());
        String[][] inputs = {{"", "课程ID不能为空"}, {"abc", "课程ID输入错误"}, {"99999999999", "课程ID输入错误"}};
        for (String[] in : inputs) {
            ((EditText) debug.findViewById(R.id.activity_debug_edt_changeCourseID)).setText(in[0]);
            debug.findViewById(R.id.activity_debug_btn_changeCourseID).performClick();
            assertEquals(in[0], in[1], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(AppHost.texts(debug).contains("当前加载的课程ID: 1"));
    }

    @Test
    public void weChatH5PayUrlRules() throws Exception {
        String page = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb";
        assertTrue(WXH5PayUtils.isWXH5Pay(page + "?prepay_id=wx1&package=2"));
        assertFalse(WXH5PayUtils.isWXH5Pay("http://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1"));
        assertFalse(WXH5PayUtils.isWXH5Pay("https://wx.tenpay.com/cgi-bin/other"));
        assertFalse(WXH5PayUtils.isWXH5Pay(null));

        // the pay page is left to the WebView; its redirect_url marks the way back
        WXH5PayUtils pay = new WXH5PayUtils();
        assertFalse(pay.pay(page + "?prepay_id=wx1&redirect_url=" + java.net.URLEncoder.encode("http://127.0.0.1:1/h5/mall/?r=1", "UTF-8")));
        assertTrue(pay.isRedirectUrl("http://127.0.0.1:1/h5/mall/?r=1#/pages/order/index"));
        assertFalse(pay.isRedirectUrl("http://127.0.0.1:1/h5/mall/?r=2"));
        assertFalse(pay.isRedirectUrl(null));
        assertFalse(pay.redirect());
        WXH5PayUtils noRedirect = new WXH5PayUtils();
        assertFalse(noRedirect.pay(page + "?prepay_id=wx1"));
        assertFalse(noRedirect.isRedirectUrl("http://127.0.0.1:1/h5/mall/"));

        assertTrue(pay.isWXLaunchUrl("weixin://wap/pay?prepayid=wx1"));
        assertFalse(pay.isWXLaunchUrl("https://weixin.qq.com/"));
        assertFalse(pay.isWXLaunchUrl(null));
        // without WeChat on the device nothing is launched and the user is told
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(pay.launchWX(new WebView(activity), "weixin://wap/pay?prepayid=wx1"));
        assertEquals("请先安装微信，再进行支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheIsThisMembersFilesAndClearingRemovesThem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File course = write(new File(FileUtils.getOutputMediaFileDir(3, "7"), "lesson/index.html"), 100);
        File record = write(new File(FileUtils.getOutputMediaFileDir(4, "7"), "word.wav"), 200);
        File book = write(new File(FileUtils.getOutputMediaFileDir(5, "7"), "book/page.mp3"), 300);
        File preview = write(new File(FileUtils.getOutputMediaFileDir(6, "7"), "resource_1_1/index.html"), 400);
        File cache = write(new File(app.getCacheDir(), "img.tmp"), 500);
        File externalCache = write(new File(app.getExternalCacheDir(), "img.tmp"), 600);
        File otherMember = write(new File(FileUtils.getOutputMediaFileDir(4, "8"), "word.wav"), 1000);

        assertEquals(2100, FileUtils.getCacheFileSize("7"));
        // previews and the system caches are counted for every member
        assertEquals(1000 + 400 + 500 + 600, FileUtils.getCacheFileSize("8"));

        FileUtils.deleteCacheFile(7);
        assertFalse(course.exists());
        assertFalse(preview.exists());
        assertFalse(record.exists());
        assertFalse(book.exists());
        assertFalse(cache.exists());
        assertFalse(externalCache.exists());
        assertTrue(otherMember.exists());
        assertEquals(0, FileUtils.getCacheFileSize("7"));
    }

    private static boolean inputDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_input_edt) != null;
    }

    private static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }
}
