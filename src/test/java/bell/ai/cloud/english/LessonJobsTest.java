/*
 * End-to-end lesson flows driven through AppHost and the server that BackendApp holds. pageSays()
 * plays the H5 page by sending a JSON message into LiveActivity, and pageHeard() reads the last
 * message the native side sent back. server.progress() reads what the server recorded for a phone
 * number. Tests reach screens by chaining AppHost.next() from one activity to the one it opened.
 * The static helpers openDownloads, downloadAll, openCachedLessons and nextCountryDownloads stand
 * for the child's and parent's taps and system permission answers along the way. find() searches a
 * view tree depth first for the first view matching a predicate.
 */
package bell.ai.cloud.english;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.litepal.LitePal;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import bell.ai.cloud.english.entity.LessonArchives;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.utils.FileUtils;
import bell.ai.cloud.english.utils.PermissionsUtils;
import bell.ai.cloud.english.utils.manager.CourseDownloadManager;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import static bell.ai.cloud.english.BackendApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lessons — start one from the map, play it in LiveActivity, finish it; download a
 * unit; cached lessons; courseware preview. The H5 page's part is done by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class LessonJobsTest {

    @Test
    public void startLessonFromMapDownloadsItAndLoadsThePage() throws Exception {
        // openLesson opens lesson 1001 from the map for this account, online.
        AppHost.setOnline(true);
        Activity live = AppHost.openLesson("13800012001", 1001);

        String memberId = "" + UserInfoManager.getInstance().getUserInfo().getMemberId();
        // Lesson 1001 unzips into the member's folder as resource_501_1, and 501 and 1 reappear as
        // coursewareId and versionId in the loaded URL.
        File lesson = new File(FileUtils.getOutputMediaFileDir(3, memberId), "resource_501_1");
        assertTrue(new File(lesson, "index.html").isFile());
        // Starting the lesson marks 1001 true in the server's enterLessons map.
        assertEquals("true", server.progress("13800012001").getAsJsonObject("enterLessons").get("1001").toString());
        String url = shadowOf((WebView) live.findViewById(R.id.home_webView)).getLastLoadedUrl();
        // The loaded URL is the english_course page with a numeric t query, and the courseware,
        // version and resource version come after the hash.
        assertTrue(url, url.matches(".*/english_course/\\?t=\\d+#/\\?coursewareId=501&versionId=1&resourceVersion=1"));
        // The page served at that URL contains onNativeMessage, which the native side calls to
        // talk to it.
        assertTrue(AppHost.get(url).contains("onNativeMessage"));

        // An inited message with code 0 hides the loading view and shows the teacher's name from
        // its data.
        AppHost.pageSays(live, "{\"type\":\"inited\",\"data\":{\"code\":0,\"teacherName\":\"Ms Lee\"}}");
        assertEquals(View.GONE, live.findViewById(R.id.home_courseLoadView).getVisibility());
        assertTrue(AppHost.texts(live).contains("Ms Lee"));
    }

    @Test
    public void finishLessonReportsShellsAndTheMapShowsItFinished() throws Exception {
        String phone = "13800012002";
        AppHost.setOnline(true);
        Activity live = AppHost.openLesson(phone, 1002);
        // The map is the second-to-last tracked activity, the one just below LiveActivity.
        Activity map = MainApplication.getAllActivity().get(MainApplication.getAllActivity().size() - 2);
        AppHost.pageSays(live, "{\"type\":\"inited\",\"data\":{\"code\":0}}");

        AppHost.pageSays(live, "{\"type\":\"update_shell_count\",\"data\":{\"value\":3}}");
        // After 3 shells a normal course end makes the native side send deactivated_current_page
        // and show the count padded to "03".
        AppHost.pageSays(live, "{\"type\":\"course_end\",\"data\":{\"courseEndType\":\"normal\"}}");
        assertTrue(AppHost.pageHeard(live).startsWith("{\"type\":\"deactivated_current_page\""));
        assertTrue(AppHost.texts(live).contains("03"));
        live.findViewById(R.id.view_course_study_img_btn_bg).performClick();
        AppHost.waitFor(live::isFinishing);
        // Leaving a finished lesson leaves no LessonArchives row behind.
        assertEquals(0, LitePal.findAll(LessonArchives.class).size());

        // The shells reach the server asynchronously, so the test waits for the balance to become
        // 3.
        AppHost.waitFor(() -> server.progress(phone).get("balance").getAsInt() == 3);
        JsonObject progress = server.progress(phone);
        assertEquals(3, progress.getAsJsonObject("lessonCoin").get("1002").getAsInt());
        // LiveActivity closed: the system brings the map back, which refreshes after 0.5 s
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(map);
        // Idling 600 ms passes the map's 0.5 s refresh delay.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ViewGroup items = map.findViewById(R.id.activity_course_map_Container);
        // After the refresh the first row shows 3 shells and the second row's lock cover is gone.
        assertEquals("3", ((TextView) items.getChildAt(0).findViewById(R.id.view_course_item_infoContainer_tv_beike)).getText().toString());
        assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.view_course_item_contentContainer_cover).getVisibility());
    }

    @Test
    public void playLessonAnswersThePageCommands() throws Exception {
        AppHost.setOnline(true);
        Activity live = AppHost.openLesson("13800012006", 1002);
        WebView web = live.findViewById(R.id.home_webView);
        // Lesson 1002's files sit in resource_502_1 under the member's folder.
        String folder = FileUtils.getOutputMediaFileDir(3, "" + UserInfoManager.getInstance().getUserInfo().getMemberId()) + "/resource_502_1";
        AppHost.pageSays(live, "{\"type\":\"inited\",\"data\":{\"code\":0}}");

        // resource paths, then the page's request for one is answered from the lesson's files
        AppHost.pageSays(live, "{\"type\":\"API\",\"data\":{\"path\":\"/get/resources/path\",\"body\":{\"resources\":[{\"url\":\"https://cdn.example/x/word.wav\"}]}}}");
        assertTrue(AppHost.pageHeard(live), AppHost.pageHeard(live).contains("\"path\":\"https://android_file/" + folder + "/word.wav\""));
        // The WebViewClient answers that android_file URL with the local file's bytes, checked
        // here by length.
        WebResourceResponse file = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("https://android_file/" + folder + "/word.wav"));
        assertEquals(new File(folder, "word.wav").length(), file.getData().readAllBytes().length);
        // A name-audio request is answered with the logged-in user's audio URL.
        AppHost.pageSays(live, "{\"type\":\"API\",\"data\":{\"path\":\"/get/name/audio\"}}");
        assertTrue(AppHost.pageHeard(live).contains(UserInfoManager.getInstance().getUserInfo().getAudioUrl()));

        // call the teacher, resize
        AppHost.pageSays(live, "{\"type\":\"phone_to_teacher\",\"data\":{\"teacherName\":\"Ms Lee\",\"teacherAvatar\":\"http://127.0.0.1:" + server.getPort() + "/files/images/teacher.png\"}}");
        assertEquals(View.VISIBLE, live.findViewById(R.id.home_tips_callPhoneView).getVisibility());
        // switch_status 2 sets the left container's height to home_video_screen_height.
        AppHost.pageSays(live, "{\"type\":\"switch_status\",\"data\":{\"status\":2}}");
        assertEquals(live.getResources().getDimensionPixelOffset(R.dimen.home_video_screen_height), live.findViewById(R.id.home_leftContainer).getLayoutParams().height);

        // the teacher video plays the lesson's file and is kept in the archive; the page moves it to 3 s, its trigger point
        AppHost.pageSays(live, "{\"type\":\"play_teacher_video\",\"data\":{\"videoUrl\":\"https://android_file/" + folder + "/word.wav\",\"videoTriggerInfos\":[{\"triggerTime\":3,\"trigger\":0}]}}");
        VideoView teacher = live.findViewById(R.id.home_tea_videoView).findViewById(R.id.view_texture_player_videoView);
        // The VideoView gets the plain folder path without the android_file prefix, while the
        // archive stores the URL as the page sent it.
        assertEquals(folder + "/word.wav", shadowOf(teacher).getVideoPath());
        assertEquals("https://android_file/" + folder + "/word.wav", LitePal.findAll(LessonArchives.class).get(0).getTeacherPlayUrl());
        // The VideoView does not prepare itself here, so a prepared player for the file is handed
        // to its listener.
        shadowOf(teacher).getOnPreparedListener().onPrepared(preparedPlayer(folder + "/word.wav"));
        AppHost.pageSays(live, "{\"type\":\"update_teacher_video_current_time\",\"data\":{\"currentTime\":1}}");
        // The test waits until the native side sends a message of type next.
        AppHost.waitFor(() -> AppHost.pageHeard(live).startsWith("{\"type\":\"next\""));

        // the speech service is bound; the front camera opens once the preview's surface is up, and takes the photo
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(live));
        // Camera 0 is registered facing back and camera 1 facing front, so opening id 1 shows that
        // the front camera was chosen.
        Camera.CameraInfo back = new Camera.CameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // A second of idling lets the preview view be added to its container before it is used.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        TextureView preview = (TextureView) ((ViewGroup) live.findViewById(R.id.home_stu_video_container)).getChildAt(0);
        // The shadow TextureView has no surface of its own, so one is set and its listener is
        // called by hand.
        preview.setSurfaceTexture(new SurfaceTexture(0));
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(preview.getSurfaceTexture(), 640, 480);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        AppHost.pageSays(live, "{\"type\":\"start_count_down_to_take_photo\"}");
        assertEquals(View.VISIBLE, live.findViewById(R.id.home_takePictureView).getVisibility());
        File photos = FileUtils.getOutputMediaFileDir(0, "avatar");
        // The toast reset lets the wait end on either a saved photo or a failure toast. The
        // following assert then fails on a toast instead of waiting in vain.
        ShadowToast.reset();
        AppHost.pageSays(live, "{\"type\":\"takePhoto\"}");
        AppHost.waitFor(() -> photos.list().length == 1 || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, photos.list().length);

        // mouth-shape video
        AppHost.pageSays(live, "{\"type\":\"open_dialog_video\",\"data\":{\"videoURL\":\"https://android_file/" + folder + "/word.wav\"}}");
        ((TextureView) find(live.findViewById(R.id.home_tips_mouthTeachingView), v -> v instanceof TextureView))
                .getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // After the mouth video's surface is up, 700 ms of idling is enough for dialog_video_ended
        // to be sent.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertTrue(AppHost.pageHeard(live).startsWith("{\"type\":\"dialog_video_ended\""));
        AppHost.pageSays(live, "{\"type\":\"close_dialog_video\"}");
        assertEquals(View.GONE, live.findViewById(R.id.home_tips_mouthTeachingView).getVisibility());

        // shells and the page go to the archive
        AppHost.pageSays(live, "{\"type\":\"update_shell_count\",\"data\":{\"value\":4}}");
        AppHost.pageSays(live, "{\"type\":\"current_page\",\"data\":{\"index\":2}}");
        assertTrue(AppHost.texts(live).contains("4"));
        LessonArchives archive = LitePal.findAll(LessonArchives.class).get(0);
        // The archive row holds lessonId 1002, page index 2 and shell count 4, taken from the last
        // two messages.
        assertEquals(Arrays.asList(1002, 2, 4), Arrays.asList(archive.getLessonId(), archive.getIndex(), archive.getCurrentShellCount()));

        // the network drops
        AppHost.setOnline(false);
        // Going offline in the lesson brings up the dialog saying that the network is gone and
        // that leaving will save an archive.
        AppHost.dialog("网络已断开，退出课程会进行存档");
    }

    /** The page asks for the photo countdown a second time after the first has run out: it shows 3 first again. */
    @Test
    public void secondPhotoCountdownStartsAtThree() throws Exception {
        AppHost.setOnline(true);
        Activity live = AppHost.openLesson("13800020303", 1002);
        AppHost.pageSays(live, "{\"type\":\"inited\",\"data\":{\"code\":0}}");
        View countDown = live.findViewById(R.id.view_take_picture_countDownView);
        AppHost.pageSays(live, "{\"type\":\"start_count_down_to_take_photo\"}");
        // Idling 3.5 s lets the first countdown run out and hide its view.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, countDown.getVisibility());

        // from here a frame waits for the clock, so the first digit is seen (Robolectric otherwise plays a view animation through at once)
        ShadowChoreographer.setPaused(true);
        AppHost.pageSays(live, "{\"type\":\"start_count_down_to_take_photo\"}");
        assertEquals(View.VISIBLE, countDown.getVisibility());
        // The number's background drawable was created from icon_number_three.
        assertEquals(R.mipmap.icon_number_three, shadowOf(live.findViewById(R.id.view_count_down_img_number).getBackground()).getCreatedFromResId());
    }

    /** The page calls the teacher, who has no avatar: the call view shows with the teacher's name. */
    @Test
    public void callTheTeacherWithoutAnAvatar() throws Exception {
        AppHost.setOnline(true);
        Activity live = AppHost.openLesson("13800020202", 1002);
        AppHost.pageSays(live, "{\"type\":\"inited\",\"data\":{\"code\":0}}");

        // An empty avatar URL still opens the call view.
        AppHost.pageSays(live, "{\"type\":\"phone_to_teacher\",\"data\":{\"teacherName\":\"Ms Lee\",\"teacherAvatar\":\"\"}}");
        assertEquals(View.VISIBLE, live.findViewById(R.id.home_tips_callPhoneView).getVisibility());
        assertTrue(AppHost.texts(live.findViewById(R.id.home_tips_callPhoneView)).contains("Ms Lee"));
    }

    @Test
    public void downloadUnitFromMapUnzipsItsLessons() throws Exception {
        AppHost.setOnline(true);
        AppHost.createChild("13800012003");
        Activity download = openDownloads(AppHost.openMap(AppHost.logInAsChild("13800012003")));

        List<String> texts = AppHost.texts(download);
        // Lesson 1002 of course 101 supplies the zip size text that the download page should show.
        GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean hello = CourseDownloadManager.getInstance().getLessonsBean(101, 1002);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("United Kingdom", "Hello", "Colours", "Numbers", hello.getZipSize(), "全部下载")));
        downloadAll(download);
        File member = FileUtils.getOutputMediaFileDir(3, "" + UserInfoManager.getInstance().getUserInfo().getMemberId());
        // Both lessons of the unit count as done once 502_1's index.html and 503_2's word.wav
        // exist.
        AppHost.waitFor(() -> new File(member, "resource_502_1/index.html").isFile() && new File(member, "resource_503_2/word.wav").isFile());
        ShadowLooper.idleMainLooper();
        // The two downloaded rows each read 已下载 ("downloaded"), and the download-all button text
        // stays.
        assertEquals(2, Collections.frequency(AppHost.texts(download), "已下载"));
        assertTrue(AppHost.texts(download).contains("全部下载"));
    }

    @Test
    public void cachedLessonsFromSettingDeleteOneAndClearAll() throws Exception {
        AppHost.setOnline(true);
        AppHost.createChild("13800012004");
        Activity download = openDownloads(AppHost.openMap(AppHost.logInAsChild("13800012004")));
        downloadAll(download);
        File member = FileUtils.getOutputMediaFileDir(3, "" + UserInfoManager.getInstance().getUserInfo().getMemberId());
        AppHost.waitFor(() -> new File(member, "resource_502_1/index.html").isFile() && new File(member, "resource_503_2/word.wav").isFile());

        Activity cache = openCachedLessons();
        assertTrue(AppHost.texts(cache).toString(), AppHost.texts(cache).containsAll(Arrays.asList("United Kingdom", "Hello", "Colours")));

        // Deleting Hello removes resource_502_1 from disk and from the list, while Colours stays.
        deleteCached(cache, "Hello");
        AppHost.waitFor(() -> !AppHost.texts(cache).contains("Hello"));
        assertFalse(new File(member, "resource_502_1").exists());
        assertTrue(AppHost.texts(cache).contains("Colours"));

        // Clear-all is found by its text and confirmed, and it removes the remaining
        // resource_503_2.
        find(cache.getWindow().getDecorView(), v -> v instanceof TextView && "全部清空".contentEquals(((TextView) v).getText())).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_yes).performClick();
        AppHost.waitFor(() -> !AppHost.texts(cache).contains("Colours"));
        assertFalse(new File(member, "resource_503_2").exists());
    }

    /** With lessons cached from two countries, the parent deletes one of the second country's; it goes and the others stay. */
    @Test
    public void cachedLessonOfTheSecondCountryDeletes() throws Exception {
        String phone = "13800020101";
        AppHost.setOnline(true);
        AppHost.createChild(phone);
        downloadAll(openDownloads(AppHost.openMap(AppHost.logInAsChild(phone))));
        File member = FileUtils.getOutputMediaFileDir(3, "" + UserInfoManager.getInstance().getUserInfo().getMemberId());
        AppHost.waitFor(() -> new File(member, "resource_502_1/index.html").isFile() && new File(member, "resource_503_2/word.wav").isFile());
        // China's unit unzips into resource_601_1 and resource_602_1.
        downloadAll(nextCountryDownloads(phone));
        AppHost.waitFor(() -> new File(member, "resource_601_1/index.html").isFile() && new File(member, "resource_602_1/word.wav").isFile());

        Activity cache = openCachedLessons();
        assertTrue(AppHost.texts(cache).toString(), AppHost.texts(cache).containsAll(Arrays.asList("United Kingdom", "China", "Animals", "Fruit")));
        deleteCached(cache, "Fruit");
        AppHost.waitFor(() -> !AppHost.texts(cache).contains("Fruit"));
        // Deleting Fruit, a lesson of the second country, removes only resource_602_1.
        assertFalse(new File(member, "resource_602_1").exists());
        assertTrue(AppHost.texts(cache).containsAll(Arrays.asList("Hello", "Colours", "Animals")));
    }

    @Test
    public void coursewarePreviewFromAboutPlaysWithoutStartingALesson() throws Exception {
        String phone = "13900001200";
        AppHost.setOnline(true);
        AppHost.createChild(phone);
        // press() handles Home's animated parent button, which opens on touch rather than on a
        // click.
        Activity parent = press(AppHost.logInAsChild(phone), R.id.activity_home_img_parent);
        parent.findViewById(R.id.activity_parent_center_aboutUsContainer).performClick();
        Activity about = AppHost.next(parent);
        // Live-page permissions are granted before the course list is tapped, so opening the
        // preview asks for none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsUtils.LIVE_PAGE_PERMISSIONS);
        about.findViewById(R.id.activity_about_courseList).performClick();
        Activity preview = AppHost.next(about);
        AppHost.waitFor(() -> AppHost.texts(preview).contains("问候"));
        assertTrue(AppHost.texts(preview).toString(), AppHost.texts(preview).containsAll(Arrays.asList("欧洲", "英国", "伦敦原创故事", "课件1", "点击预览")));

        RecyclerView right = preview.findViewById(R.id.activity_course_preview_rightRecycler);
        // The index of the chosen lesson text minus the index of its heading text gives its child
        // position. For example, a heading at 5 and the lesson at 6 select child 1.
        right.getChildAt(AppHost.texts(preview).indexOf("问候") - AppHost.texts(preview).indexOf("伦敦原创故事")).performClick();
        Activity live = AppHost.next(preview);
        AppHost.waitFor(() -> shadowOf((WebView) live.findViewById(R.id.home_webView)).getLastLoadedUrl() != null);

        // The preview unzips under folder type 6 instead of 3, and enterLessons stays empty, so no
        // lesson start is recorded.
        assertTrue(new File(FileUtils.getOutputMediaFileDir(6, "" + UserInfoManager.getInstance().getUserInfo().getMemberId()), "resource_502_1/index.html").isFile());
        assertTrue(shadowOf((WebView) live.findViewById(R.id.home_webView)).getLastLoadedUrl().endsWith("#/?coursewareId=502&versionId=1&resourceVersion=1"));
        assertEquals(0, server.progress(phone).getAsJsonObject("enterLessons").size());
        assertEquals(View.VISIBLE, live.findViewById(R.id.home_debug_right).getVisibility());
    }

    /** On the map the child taps 下载 and allows storage when the system asks; returns the download page. */
    static Activity openDownloads(Activity map) {
        map.findViewById(R.id.activity_course_map_download).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsUtils.DOWNLOAD_PAGE_PERMISSIONS);
        // Robolectric shows no system permission screen, so the grant is made on the shadow and
        // the result is delivered to the map by hand.
        map.onRequestPermissionsResult(PermissionsUtils.DOWNLOAD_PAGE_REQUEST_CODE, PermissionsUtils.DOWNLOAD_PAGE_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Activity download = AppHost.next(map);
        ShadowLooper.idleMainLooper();
        return download;
    }

    /**
     * The United Kingdom's lessons are finished on another device (which ends this one's login); the
     * app starts again (a new process), the child logs in and the globe flies to China; returns
     * China's download page.
     */
    static Activity nextCountryDownloads(String phone) throws IOException {
        // Lessons 1001 to 1004 are finished for this phone, each with 0 as the last argument.
        for (int lesson = 1001; lesson <= 1004; lesson++) {
            AppHost.finishLesson(phone, lesson, 0);
        }
        // Every tracked screen is paused before newProcess() starts the app again.
        for (Activity screen : MainApplication.getAllActivity()) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        }
        // the system's permission screen of the download page is gone with the process
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppHost.newProcess();
        return openDownloads(AppHost.openMap(AppHost.logInAsChild(phone)));
    }

    /** Home → 家长中心 → 设置 → the cache size; returns the cached lessons' page. */
    static Activity openCachedLessons() {
        // Home is the first HomeActivity among the tracked activities, and get() throws if there
        // is none.
        Activity home = MainApplication.getAllActivity().stream().filter(a -> a instanceof HomeActivity).findFirst().get();
        Activity parent = press(home, R.id.activity_home_img_parent);
        parent.findViewById(R.id.activity_parent_center_settingContainer).performClick();
        Activity setting = AppHost.next(parent);
        setting.findViewById(R.id.activity_setting_tv_deleteCahceCount).performClick();
        Activity cache = AppHost.next(setting);
        ShadowLooper.idleMainLooper();
        return cache;
    }

    /** The parent taps the cached lesson's row and confirms. */
    private static void deleteCached(Activity cache, String lesson) {
        RecyclerView list = cache.findViewById(R.id.activity_cache_info_list_recyclerView);
        // The tap goes to the whole row that holds the lesson's text, and the prompt's yes button
        // then confirms the deletion.
        list.findContainingItemView(find(list, v -> v instanceof TextView && lesson.contentEquals(((TextView) v).getText()))).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_yes).performClick();
    }

    /**
     * The child taps 全部下载. The tap's handler starts the downloads before the list redraws, and
     * a row registers the listener that unzips a finished file when it redraws; a real download
     * outlasts that frame, the stand-in's could finish inside the handler, so its lesson files
     * come once the list has redrawn.
     */
    static void downloadAll(Activity download) {
        server.lessonFiles("held");
        AppHost.lookAtScreen();
        download.findViewById(R.id.activity_download_allDownloadContainer).performClick();
        // Idling here lets the list redraw after the tap before the lesson files are released.
        ShadowLooper.idleMainLooper();
        server.lessonFiles("open");
    }

    /** Presses and releases one of Home's animated buttons; returns the screen it opens. */
    private static Activity press(Activity home, int id) {
        View button = home.findViewById(id);
        // Down at time 0 and up at 50 ms, both at the same point, make one press. The 300 ms of
        // idling lets the button's animation end and the next screen start.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return AppHost.next(home);
    }

    private static WebResourceRequest request(String url) {
        // Only the URL matters for the interception checked above, so the other members return
        // fixed values.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** The media framework's player for the file, prepared as the VideoView would have it. */
    private static MediaPlayer preparedPlayer(String path) throws IOException {
        // The media info is registered before setDataSource so the shadow player knows this
        // source, with a 600 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(600, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        return player;
    }

    private static View find(View view, Predicate<View> match) {
        // The search is pre-order, so a matching parent wins over its children. A view that is not
        // a ViewGroup ends the loop at once, and no match anywhere gives null.
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
