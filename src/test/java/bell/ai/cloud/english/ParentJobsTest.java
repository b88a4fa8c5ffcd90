package bell.ai.cloud.english;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import bell.ai.cloud.english.base.http.OKGoManager;
import bell.ai.cloud.english.ui.activity.AboutActivity;
import bell.ai.cloud.english.ui.activity.DebugActivity;
import bell.ai.cloud.english.ui.activity.EditInfoActivity;
import bell.ai.cloud.english.ui.activity.LoginActivity;
import bell.ai.cloud.english.ui.activity.ParentCenterActivity;
import bell.ai.cloud.english.ui.activity.SettingActivity;
import bell.ai.cloud.english.ui.activity.ShellDetailActivity;
import bell.ai.cloud.english.ui.activity.WebActivity;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.FileUtils;
import bell.ai.cloud.english.utils.manager.CourseDownloadManager;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import static bell.ai.cloud.english.BackendApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Parent jobs from the app's start against the stand-in backend: the parent centre and the pages
 * it opens, the shell records, settings (cache, permissions), about and the debug page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class ParentJobsTest {

    @Test
    public void parentCentreShowsTheChildAndOpensItsPages() throws Exception {
        Activity parent = parentCentre("13900001301");
        assertEquals(Arrays.asList("家长中心", "Amy", "8岁", "0"), AppHost.texts(parent).subList(0, 4));
        ImageView avatar = parent.findViewById(R.id.activity_parent_center_img_header);
        assertEquals(DeviceUtil.getDefaultHeader(2), shadowOf(avatar.getDrawable()).getCreatedFromResId());
        ImageView gender = parent.findViewById(R.id.activity_parent_center_img_gender);
        assertEquals(R.mipmap.icon_gender_female, shadowOf(gender.getDrawable()).getCreatedFromResId());

        // orders, coupons and address: the mall pages, after the storage and phone-state permissions
        int[] routes = {R.id.activity_parent_center_orderListContainer, R.id.activity_parent_center_ticketContainer,
                R.id.activity_parent_center_receiveContainer};
        String[] pages = {"#/pages/order/index?token=", "#/pages/coupons/index?token=", "#/pages/address/index?token="};
        String token = UserInfoManager.getInstance().getLoginInfo().getToken();
        for (int i = 0; i < routes.length; i++) {
            parent.findViewById(routes[i]).performClick();
            assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                    Arrays.asList(shadowOf(parent).getLastRequestedPermission().requestedPermissions));
            grantRequestedPermissions(parent);
            Activity web = AppHost.next(parent);
            assertEquals(WebActivity.class, web.getClass());
            String url = shadowOf(AppHost.findWebView(web.getWindow().getDecorView())).getLastLoadedUrl();
            assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/h5/mall/?t="));
            assertTrue(url, url.endsWith(pages[i] + token + "&tokenType=Bearer%20"));
            assertTrue(AppHost.get(url).contains("<title>贝壳商城</title>"));
        }

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the permission requests the system took
        }
        parent.findViewById(R.id.activity_parent_center_beikeStoreContainer).performClick();
        Dialog store = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("进入商城需要达到1000贝壳哦", "我知道了"), AppHost.texts(store));
        store.findViewById(R.id.dialog_prompt_btn_yes).performClick();
        assertFalse(store.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        parent.findViewById(R.id.activity_parent_center_userInfoContainer).performClick();
        grantRequestedPermissions(parent);
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isEditPage", false));
        int[] links = {R.id.activity_parent_center_settingContainer, R.id.activity_parent_center_beikeCountContainer,
                R.id.activity_parent_center_aboutUsContainer};
        Class<?>[] screens = {SettingActivity.class, ShellDetailActivity.class, AboutActivity.class};
        for (int i = 0; i < links.length; i++) {
            parent.findViewById(links[i]).performClick();
            assertEquals(screens[i], AppHost.next(parent).getClass());
        }
    }

    @Test
    public void shellsListWhatTheServerRecorded() throws Exception {
        String phone = "13900001302";
        AppHost.createChild(phone);
        AppHost.finishLesson(phone, 1001, 8);
        Activity parent = parentCentre(phone);
        assertEquals("8", AppHost.texts(parent).get(3));

        parent.findViewById(R.id.activity_parent_center_beikeCountContainer).performClick();
        Activity shells = AppHost.next(parent);
        RecyclerView list = shells.findViewById(R.id.activity_shell_detail_recyclerView);
        TextView balance = shells.findViewById(R.id.activity_shell_detail_tv_shellCount);
        AppHost.waitFor(() -> list.getChildCount() == 1 && "8".contentEquals(balance.getText()));
        List<String> texts = AppHost.texts(shells);
        assertEquals(Arrays.asList("贝壳明细", "8", "我的贝壳", "获取", "使用", "完成课程《伦敦原创故事》"), texts.subList(0, 6));
        assertTrue(texts.get(6), texts.get(6).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("+8", texts.get(7));
        // the use tab: the list is emptied when the server's answer (nothing spent) comes
        ((TabLayout) shells.findViewById(R.id.activity_shell_detail_tabLayout)).getTabAt(1).select();
        AppHost.waitFor(() -> list.getChildCount() == 0);

        // no network: the panel, and its refresh keeps it until the network is back
        View panel = shells.findViewById(R.id.view_no_network_container);
        AppHost.setOnline(false);
        assertTrue(AppHost.texts(shells).contains("网络连接失败，请检查网络"));
        shells.findViewById(R.id.view_no_network_btn_refresh).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        AppHost.setOnline(true);
        shells.findViewById(R.id.view_no_network_btn_refresh).performClick();
        AppHost.waitFor(() -> panel.getVisibility() == View.GONE);
    }

    @Test
    public void settingsShowAndClearTheCacheAndAskForPermissions() throws Exception {
        Activity parent = parentCentre("13900001303");
        String memberId = "" + UserInfoManager.getInstance().getUserInfo().getMemberId();
        long before = FileUtils.getCacheFileSize(memberId);
        File record = new File(FileUtils.getOutputMediaFileDir(4, memberId), "word.wav");
        Files.write(record.toPath(), new byte[3000]);
        parent.findViewById(R.id.activity_parent_center_settingContainer).performClick();
        Activity setting = AppHost.next(parent);
        TextView size = setting.findViewById(R.id.activity_setting_tv_deleteCahceCount);
        String measured = Formatter.formatFileSize(setting, before + 3000);
        AppHost.waitFor(() -> measured.contentEquals(size.getText()));

        setting.findViewById(R.id.activity_about_deleteCacheContainer).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(confirm).contains("确认清除缓存吗？包含课程缓存和系统缓存噢"));
        assertFalse(AppHost.texts(confirm).contains("×"));
        ShadowToast.reset();
        confirm.findViewById(R.id.dialog_prompt_btn_yes).performClick();
        AppHost.waitFor(() -> "缓存清除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0M", size.getText().toString());
        assertFalse(record.exists());

        setting.findViewById(R.id.activity_setting_checkContainer).performClick();
        Dialog permissions = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("请开启以下权限", "允许访问相机", "允许访问麦克风", "允许存储文件", "允许访问手机通话状态", "×"),
                AppHost.texts(permissions));
        permissions.findViewById(R.id.dialog_check_permission_cameraLayout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(setting).getLastRequestedPermission().requestedPermissions));
        grantRequestedPermissions(setting);
        assertEquals("已允许访问相机", AppHost.texts(permissions).get(1));
        assertFalse(permissions.findViewById(R.id.dialog_check_permission_cameraLayout).isClickable());
    }

    @Test
    public void aboutShowsTheVersionAgreementsAndServiceNumber() throws Exception {
        Activity about = about("13900001304");
        ViewGroup links = about.findViewById(R.id.activity_about_documentContainerUp);
        AppHost.waitFor(() -> links.getChildCount() == 5);
        assertEquals(Arrays.asList("关于我们", "贝尔AI英语", "v1.0.0", "检查更新", "联系客服", "400-000-0000",
                "《用户协议》", "、", "《隐私政策》", "和", "《儿童隐私保护协议》"), AppHost.texts(about));

        links.getChildAt(2).performClick();
        Activity web = AppHost.next(about);
        assertEquals(WebActivity.class, web.getClass());
        assertTrue(AppHost.texts(web).contains("隐私政策"));
        String url = shadowOf(AppHost.findWebView(web.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(AppHost.get(url).contains("<title>隐私政策</title>"));

        about.findViewById(R.id.activity_about_contactContainer).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getData().toString());
    }

    @Test
    public void debugPageChangesTheCourseAndTheServer() throws Exception {
        Activity about = about("13900001305");
        Activity debug = openDebugPage(about);
        assertEquals(Arrays.asList("当前APP安装包版本为：v1.0.0 build:29", "当前加载的课程ID: 1", "切换课程", "测试环境", "正式环境"),
                AppHost.texts(debug));
        RadioGroup servers = debug.findViewById(R.id.activity_debug_rg);
        assertEquals(R.id.activity_debug_rb_pro, servers.getCheckedRadioButtonId());

        // another course id: the course is loaded again for it
        ((EditText) debug.findViewById(R.id.activity_debug_edt_changeCourseID)).setText("99");
        ShadowToast.reset();
        debug.findViewById(R.id.activity_debug_btn_changeCourseID).performClick();
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("课程ID切换成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.texts(debug).contains("当前加载的课程ID: 99"));
        assertTrue(CourseDownloadManager.getInstance().getAllCourseInfoResponse().getCourses().isEmpty());

        // the listed servers: the choice is stored and the app goes to login
        String standIn = OKGoManager.getInstance().getBaseUrl();
        SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("app_config", 0);
        debug.findViewById(R.id.activity_debug_rb_test).performClick();
        assertEquals("切换至测试服", ShadowToast.getTextOfLatestToast());
        assertEquals("https://t400apitest.school.example/api/", config.getString("base_url", null));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // that server can't be reached here: the debug page opened again shows the choice in use
        Activity again = openDebugPage(about);
        RadioGroup shown = again.findViewById(R.id.activity_debug_rg);
        assertEquals(R.id.activity_debug_rb_test, shown.getCheckedRadioButtonId());
        again.findViewById(R.id.activity_debug_rb_pro).performClick();
        assertEquals("切换至正式服", ShadowToast.getTextOfLatestToast());
        assertEquals("https://www.school.example/api/", config.getString("base_url", null));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());

        // the same setting pointed back at the stand-in: the login screen works there
        OKGoManager.getInstance().setBaseUrl(standIn);
        assertEquals(standIn, config.getString("base_url", null));
        Activity loginScreen = AppHost.next(again);
        assertEquals(LoginActivity.class, loginScreen.getClass());
        ViewGroup agreements = loginScreen.findViewById(R.id.activity_login_documentContainerUp);
        AppHost.waitFor(() -> agreements.getChildCount() > 0);
    }

    // ------------------------------------------------------------------ host's part

    /** From the app's start, online: logs the phone's child in and taps the parent button on the home screen. */
    static Activity parentCentre(String phone) throws IOException {
        if (server.lastCode(phone) == null) {
            // no code was sent to this phone yet, so it has no child: made from another device
            AppHost.createChild(phone);
        }
        AppHost.setOnline(true);
        Activity home = AppHost.logInAsChild(phone);
        AppHost.press(home.findViewById(R.id.activity_home_img_parent));
        Activity parent = AppHost.next(home);
        assertEquals(ParentCenterActivity.class, parent.getClass());
        TextView name = parent.findViewById(R.id.activity_parent_center_tv_name);
        AppHost.waitFor(() -> name.getText().length() > 0);
        return parent;
    }

    static Activity about(String phone) throws IOException {
        Activity parent = parentCentre(phone);
        parent.findViewById(R.id.activity_parent_center_aboutUsContainer).performClick();
        return AppHost.next(parent);
    }

    /** 17 quick taps on About's title, then the code in the input dialog. */
    static Activity openDebugPage(Activity about) {
        View title = about.findViewById(R.id.toolbar_tv_title);
        for (int i = 0; i < 17; i++) {
            title.performClick();
        }
        Dialog input = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("请输入授权码", "取消", "确定"), AppHost.texts(input));
        ((EditText) input.findViewById(R.id.dialog_input_edt)).setText("LNYY.888");
        input.findViewById(R.id.dialog_input_btn_yes).performClick();
        Activity debug = AppHost.next(about);
        assertEquals(DebugActivity.class, debug.getClass());
        return debug;
    }

    /** The user allows what the app asked for in the system's permission dialog. */
    static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }
}
