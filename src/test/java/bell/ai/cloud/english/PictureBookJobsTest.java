package bell.ai.cloud.english;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.login.LoginManager;
import com.dravaren.basesdk.login.info.LoginInfoStore;
import com.dravaren.basesdk.recognize.RecognizeControllerImpl;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.LoginCallback;
import com.dravaren.basesdk.service.basecloud.impl.BaseCloudService;
import com.dravaren.offlinefinger.entitys.LoginEntity;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import bell.ai.cloud.english.module.picturebook.PictureBookActivity;
import bell.ai.cloud.english.ui.activity.ExploreEarthActivity;
import bell.ai.cloud.english.utils.FileUtils;
import bell.ai.cloud.english.utils.UserConfigInfoUtils;
import bell.ai.cloud.english.utils.manager.UserInfoManager;
import bell.ai.cloud.english.view.PictureBookGuideDialogView;

import static bell.ai.cloud.english.BackendApp.cloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picture-book and word-card reading through the bundled SDK, from the app's start
 * (Home → ExploreEarth → PictureBookActivity) against the stand-in backend and the stand-in SDK
 * cloud (stubs/sdkcloud). The test does the host's part: taps, the system's permission answer,
 * the preview surface and the camera's frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureBookJobsTest {

    @Test
    public void theLicenceIsRefusedFromTheStart() throws Exception {
        newSdkProcess();
        Activity reading = openReading("13800015001", R.id.activity_explore_pictureBook);

        AppHost.waitFor(reading::isFinishing);
        assertEquals("设备尚不支持此功能，请耐心等待", ShadowToast.getTextOfLatestToast());
        List<String> licences = cloud.licenceRequests();
        assertTrue(licences.toString(), licences.get(licences.size() - 1).startsWith("license=NO_LICENSE&appCode=NO_APPCODE&"));
    }

    @Test
    public void aBookPageIsRecognisedShownDownloadedAndRead() throws Exception {
        newSdkProcess();
        loginReportsSuccess();
        List<String> played = listenToAudio();
        Activity reading = openReading("13800015002", R.id.activity_explore_pictureBook);
        assertEquals("请把绘本放在摄像头下的桌面", text(reading, R.id.activity_picture_book_tv_previewPrompt));
        Camera camera = previewStarts(reading);

        showPage(camera, "book1001/page1.png");
        AppHost.waitFor(() -> reading.findViewById(R.id.activity_picture_bookContainer).getVisibility() == View.VISIBLE);
        assertEquals("api-brs book:1001:100101", last(cloud.recognizeRequests()));
        assertEquals("《The Little Seed》", text(reading, R.id.activity_picture_book_tv_bookName));
        assertEquals("Ann Green", text(reading, R.id.activity_picture_book_tv_bookAuthor));
        assertEquals("A small seed grows into a sunflower.", text(reading, R.id.activity_picture_book_tv_bookDesc));
        assertEquals(View.GONE, reading.findViewById(R.id.activity_picture_book_tv_previewPrompt).getVisibility());

        // the resource zip is fetched (Range parts), unzipped into the member's files, and the page read
        File books = FileUtils.getOutputMediaFileDir(5, "" + UserInfoManager.getInstance().getUserInfo().getMemberId());
        AppHost.waitFor(() -> played.contains("2:100101"));
        assertTrue(played.toString(), played.contains("1:" + R.raw.sys_download_start));
        assertTrue(new File(books, "1001/unzip.txt").exists());
        assertTrue(new File(books, "1001/page1.wav").exists());
        assertTrue(cloud.zipRequests("book_1001.zip") > 1);
    }

    @Test
    public void aWordCardIsRecognisedAndItsWordRead() throws Exception {
        newSdkProcess();
        cloud.selectProduct("wordcard");
        try {
            loginReportsSuccess();
            List<String> played = listenToAudio();
            Activity reading = openReading("13800015003", R.id.activity_explore_pictureCard);
            assertEquals("请把单词卡放在摄像头下的桌面", text(reading, R.id.activity_picture_book_tv_previewPrompt));
            Camera camera = previewStarts(reading);
            assertTrue(LoginInfoStore.isCardRecognize());

            showPage(camera, "cards46/dog.png");
            AppHost.waitFor(() -> text(reading, R.id.activity_picture_book_tv_cardName).equals("dog"));
            assertEquals("api-card-brs card:46:4602", last(cloud.recognizeRequests()));
            assertEquals(View.VISIBLE, reading.findViewById(R.id.activity_picture_cardContainer).getVisibility());
            AppHost.waitFor(() -> played.contains("2:4602"));
        } finally {
            cloud.selectProduct("picturebook");
        }
    }

    // ------------------------------------------------------------------ the host's part

    /**
     * From the app's start: the child logs in, taps 探索, completes the guide, taps the book or card
     * entry and the system grants the permissions; returns the reading screen once it has resumed.
     */
    static Activity openReading(String phone, int entry) throws Exception {
        AppHost.setOnline(true);
        AppHost.createChild(phone);
        Activity home = AppHost.logInAsChild(phone);
        AppHost.press(home.findViewById(R.id.activity_home_img_explore));
        Activity explore = AppHost.next(home);
        assertSame(ExploreEarthActivity.class, explore.getClass());
        Dialog guide = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            guide = dialog instanceof PictureBookGuideDialogView ? dialog : guide;
        }
        assertTrue(AppHost.texts(guide).contains("操作指引（1/3)"));
        for (int i = 0; i < 3; i++) {
            guide.findViewById(R.id.view_picture_book_guide_button).performClick();
        }
        assertFalse(guide.isShowing());
        assertTrue(UserConfigInfoUtils.getInstance().getUserInfoConfig().isBookGuide());

        explore.findViewById(entry).performClick();
        String[] asked = shadowOf(explore).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        explore.onRequestPermissionsResult(shadowOf(explore).getLastRequestedPermission().requestCode, asked, granted);
        Activity reading = AppHost.next(explore);
        assertSame(PictureBookActivity.class, reading.getClass());
        return reading;
    }

    /** The system creates the preview surface; once the SDK is set up the camera opens. */
    static Camera previewStarts(Activity reading) throws Exception {
        SurfaceView preview = reading.findViewById(R.id.activity_picture_book_previewCamera);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        Field ctrl = PictureBookActivity.class.getDeclaredField("mCameraCtrl");
        ctrl.setAccessible(true);
        Field camera = AbstractVTCameraCtrl.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        Object cameraCtrl = ctrl.get(reading);
        AppHost.waitFor(() -> {
            try {
                return camera.get(cameraCtrl) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        return (Camera) camera.get(cameraCtrl);
    }

    /** The camera sees the printed page: a 1440×1080 NV21 frame of the page's picture. */
    static void showPage(Camera camera, String picture) throws Exception {
        BufferedImage page = ImageIO.read(new File("stubs/sdkcloud/data/files/" + picture));
        int w = 1440;
        int h = 1080;
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = page.getRGB(x * page.getWidth() / w, y * page.getHeight() / h);
                nv21[y * w + x] = (byte) ((((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000);
            }
        }
        for (int i = w * h; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    // ------------------------------------------------------------------ test setup

    /**
     * A new process for the SDK too: Robolectric keeps its static state (login, product skills,
     * card mode, services) between tests.
     */
    static void newSdkProcess() throws ReflectiveOperationException {
        ((Map<?, ?>) field(VTServiceManager.class, "services").get(null)).clear();
        field(VTBaseSDKManager.class, "mLoginManager").set(VTBaseSDKManager.getInstance(), new LoginManager());
        field(VTBaseSDKManager.class, "mRecognizeController").set(VTBaseSDKManager.getInstance(), new RecognizeControllerImpl());
        field(LoginInfoStore.class, "customCardEnable").set(null, true);
        field(LoginInfoStore.class, "sysCardEnable").set(null, false);
        field(LoginInfoStore.class, "skills").set(null, null);
        field(LoginInfoStore.class, "highSkillEntity").set(null, null);
        field(LoginInfoStore.class, "functions").set(null, null);
        ((List<?>) field(LoginInfoStore.class, "ocrTypes").get(null)).clear();
        field(LoginInfoStore.class, "cardGroupId").set(null, 0);
        field(LoginInfoStore.class, "cardGroups").set(null, null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /**
     * Test code only: the SDK's licence login reports success (as if the licence had been
     * accepted); every other request of the SDK goes to the stand-in cloud as it is.
     */
    static void loginReportsSuccess() {
        IBaseCloudService real = new BaseCloudService();
        IBaseCloudService service = (IBaseCloudService) Proxy.newProxyInstance(IBaseCloudService.class.getClassLoader(),
                new Class<?>[]{IBaseCloudService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("login")) {
                        LoginEntity entity = new Gson().fromJson("{\"openId\":\"test-open-id\",\"activeExpired\":false}", LoginEntity.class);
                        ((LoginCallback) args[4]).onLoginSuccess(entity);
                        return null;
                    }
                    return method.invoke(real, args);
                });
        try {
            @SuppressWarnings("unchecked")
            Map<Class<?>, Object> services = (Map<Class<?>, Object>) field(VTServiceManager.class, "services").get(null);
            services.put(IBaseCloudService.class, service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "type:id" of each sound that starts (1 prompt, 2 page reading, 3 finger reading). */
    static List<String> listenToAudio() {
        List<String> started = new ArrayList<>();
        VTAudioCtrl.getInstance().registerAudioStateListener(new IAudioStateListener() {
            @Override
            public void onAudioStart(int type, int id) {
                started.add(type + ":" + id);
            }

            @Override
            public void onAudioComplete(int type, int id) {
            }
        });
        return started;
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String last(List<String> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
