/*
 * Drives the child profile screens with real taps: log in, allow permissions, then set gender,
 * English name, birthday and avatar, and save. Afterwards it asks the backend for the stored
 * profile with the app's own token, and checks that the saved avatar URL serves the compressed
 * crop. Helpers play the system's part: they grant the permission request, hand finished
 * activities' results back, write the camera's picture to the file it was given, and answer the
 * gallery query through a ContentProvider. Gallery.path is a static shared between a test and that
 * provider, so it must be set before the provider is registered and the pick result delivered.
 */
package bell.ai.cloud.english;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import bell.ai.cloud.english.ui.activity.EditInfoActivity;
import bell.ai.cloud.english.ui.activity.ParentCenterActivity;
import bell.ai.cloud.english.ui.activity.SelectNameActivity;
import bell.ai.cloud.english.ui.activity.UploadImageActivity;
import bell.ai.cloud.english.ui.activity.adapter.EnglishNameAdapter;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.ImageUtil;
import bell.ai.cloud.english.utils.VoicePlayerUtils;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The child's profile (create, edit, English name, birthday, avatar), from
 * WelcomeActivity against the stand-in backend, which also takes the OSS client's avatar upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class ProfileJobsTest {

    @Test
    public void newAccountCreatesProfileWithAvatarAndOpensHome() throws IOException {
        String phone = "13800010101";
        // The app is put online before login so the profile calls reach the server.
        AppHost.setOnline(true);
        Activity edit = AppHost.logInAsChild(phone);
        // EditInfo asks for permissions as it opens, and later steps expect that request to be
        // answered first.
        allowPermissions(edit);
        String crop = fillProfile(edit, "Lily", 6, Color.RED);
        // AppHost.next returns the activity started once save succeeds.
        Activity home = AppHost.next(edit);

        assertSame(HomeActivity.class, home.getClass());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = storedProfile();
        assertEquals("Lily", stored.get("username").getAsString());
        // Gender 2 follows a tap on the female row; the male row stores 1, as
        // parentCentreEditsProfile shows.
        assertEquals(2, stored.get("gender").getAsInt());
        // A new account's picker starts on today's date, so six turns back give today's month and
        // day six years earlier.
        assertEquals(yearsAgo(6), stored.get("birthday").getAsString());
        assertServes(stored.get("avatar").getAsString(), crop);
    }

    @Test
    public void secondNewAccountAfterLogoutUploadsWithItsOwnKeys() throws Exception {
        AppHost.setOnline(true);
        Activity edit = AppHost.logInAsChild("13800010601");
        allowPermissions(edit);
        fillProfile(edit, "Amy", 5, Color.RED);
        // After a logout and a second login, storedProfile reads with the new account's token, so
        // the avatar check below covers the second upload.
        ActivityController<ParentCenterActivity> parent = tapParent(AppHost.next(edit));
        parent.get().findViewById(R.id.activity_parent_center_settingContainer).performClick();
        Activity setting = AppHost.next(parent.get());
        setting.findViewById(R.id.activity_setting_btn_exitLogin).performClick();
        AppHost.dialog("确认退出登录吗？").findViewById(R.id.dialog_prompt_btn_yes).performClick();
        Activity login = AppHost.next(setting);

        // The login code is read back from the server's record for this phone number.
        AppHost.requestCode(login, "13800010602");
        AppHost.logIn(login, BackendApp.server.lastCode("13800010602"));
        edit = AppHost.next(login); // the permissions were given in this run: not asked again
        String crop = fillProfile(edit, "Lily", 4, Color.BLUE);
        Activity home = AppHost.next(edit);

        assertSame(HomeActivity.class, home.getClass());
        JsonObject stored = storedProfile();
        assertEquals("Lily", stored.get("username").getAsString());
        assertServes(stored.get("avatar").getAsString(), crop);
    }

    @Test
    public void parentCentreEditsProfile() throws IOException {
        String phone = "13800010201";
        AppHost.setOnline(true);
        AppHost.createChild(phone); // Amy, girl, 2018-05-01
        Activity home = AppHost.logInAsChild(phone);
        ActivityController<ParentCenterActivity> parent = tapParent(home);
        AppHost.waitFor(() -> AppHost.texts(parent.get()).contains("Amy"));

        parent.get().findViewById(R.id.activity_parent_center_userInfoContainer).performClick();
        // The edit screen requests permissions as it opens, so they are allowed before
        // AppHost.next takes it.
        allowPermissions(parent.get());
        Activity edit = AppHost.next(parent.get());
        // The parent centre is paused and stopped while the edit screen is in front; restarting it
        // later makes it show the updated profile.
        parent.pause().stop();
        assertEquals(Arrays.asList("编辑资料", "英文名", "Amy", "生日", "2018-05-01", "男孩", "女孩", "保存"), AppHost.texts(edit));
        edit.findViewById(R.id.activity_edit_gender_maleContainer).performClick();
        chooseName(edit, "Tom");
        pickBirthday(edit, 1); // the picker opens on the stored birthday: 2017-05-01
        String crop = cropAvatar(edit, takePhoto(edit, Color.BLUE));
        tapSave(edit);
        AppHost.waitFor(edit::isFinishing);
        parent.restart().start().resume();

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = storedProfile();
        assertEquals("Tom", stored.get("username").getAsString());
        assertEquals(1, stored.get("gender").getAsInt());
        assertEquals("2017-05-01", stored.get("birthday").getAsString());
        assertServes(stored.get("avatar").getAsString(), crop);
        // The expected age is computed from the saved birthday on the run's date, so the assertion
        // holds whenever the test runs.
        String age = Period.between(LocalDate.of(2017, 5, 1), LocalDate.now()).getYears() + "岁";
        assertTrue(AppHost.texts(parent.get()).containsAll(Arrays.asList("Tom", age)));
    }

    @Test
    public void selectNameGroupsPlaysRandomAndReturns() throws IOException {
        AppHost.setOnline(true);
        Activity edit = AppHost.logInAsChild("13800010301");
        allowPermissions(edit);
        edit.findViewById(R.id.activity_edit_gender_maleContainer).performClick();
        edit.findViewById(R.id.activity_edit_nameContainer).performClick();
        Activity select = AppHost.next(edit);
        RecyclerView list = select.findViewById(R.id.activity_select_name_recyclerView);
        // Names load asynchronously, so the test waits for the adapter to fill before reading
        // rows.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() > 0);

        // boys' names of names.json under their letters
        assertEquals(Arrays.asList("A", "Adam", "Alex", "B", "Ben", "L", "Leo", "T", "Tom"), listTexts(list));
        TextView chosen = select.findViewById(R.id.activity_select_name_tv_selectName);
        // The refresh chooses a random name, so only membership in the boys' names is checked.
        select.findViewById(R.id.activity_select_name_refreshContainer).performClick();
        assertTrue(Arrays.asList("Adam", "Alex", "Ben", "Leo", "Tom").contains(chosen.getText().toString()));

        String voice = voiceUrl(list, "Ben");
        // Registering a 600 ms media entry for the voice URL lets the shadow media player prepare
        // and start that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(600, 0));
        row(list, "Ben").performClick();
        // Idling the looper runs the player's prepare and start queued by the tap.
        ShadowLooper.idleMainLooper();
        assertEquals("Ben", chosen.getText().toString());
        MediaPlayer player = voicePlayer();
        assertEquals(DataSource.toDataSource(voice), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // The voice URL serves a WAV file, which begins with the RIFF header.
        assertTrue(AppHost.get(voice).startsWith("RIFF"));

        select.findViewById(R.id.activity_select_name_btn_yes).performClick();
        assertEquals("英文名填写成功", ShadowToast.getTextOfLatestToast());
        returnResult(edit, select);
        assertEquals("Ben", ((TextView) edit.findViewById(R.id.activity_edit_tv_englishName)).getText().toString());
    }

    @Test
    public void avatarFromGalleryIsCroppedAndShown() throws IOException {
        AppHost.setOnline(true);
        Activity edit = AppHost.logInAsChild("13800010401");
        allowPermissions(edit);
        edit.findViewById(R.id.activity_edit_img_header).performClick();
        // The popup's visible texts are collected depth-first in layout order.
        assertEquals(Arrays.asList("拍照", "从相册选择", "取消"), shownTexts(latestPopup().getContentView(), new ArrayList<>()));

        tap(latestPopup(), "从相册选择");
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/photo.jpg");
        writePicture(Files.newOutputStream(mkdirs(picture).toPath()), Color.GREEN);
        Gallery.path = picture.getAbsolutePath();
        // The provider is registered under the MediaStore authority, so the app's query of the
        // picked URI reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The id "7" is arbitrary, because Gallery ignores the URI and answers from Gallery.path.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        Activity crop = AppHost.next(edit);
        assertSame(UploadImageActivity.class, crop.getClass());
        // The crop screen receives the file path that the DATA column returned.
        assertEquals(picture.getAbsolutePath(), crop.getIntent().getStringExtra("imageUrl"));
        String path = cropAvatar(edit, crop);

        View frame = crop.findViewById(R.id.activity_upload_image_likeQQCropView);
        // For a 1000×800 crop view, for example, the side would be round(800 × 0.8) = 640.
        int side = Math.round(Math.min(frame.getWidth(), frame.getHeight()) * 0.8f);
        Bitmap cropped = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.activity_edit_img_header)).getDrawable()).getBitmap();
        assertSame(DeviceUtil.getCamera_crop_bitmap(), cropped);
        // the square behind the round frame (0.8 of the crop view's shorter side)
        assertEquals(side, cropped.getWidth());
        assertEquals(side, cropped.getHeight());
        assertTrue(new File(path).length() > 0);
        // The camera icon hides once an avatar is set; the no-picture test finds it still visible.
        assertEquals(View.GONE, edit.findViewById(R.id.activity_edit_img_camera).getVisibility());
    }

    /** The gallery finds no picture for the pick: no crop screen, no avatar, and the edit screen goes on (a name is chosen). */
    @Test
    public void galleryPickWithoutAPictureLeavesTheAvatarUnset() {
        AppHost.setOnline(true);
        Activity edit = AppHost.logInAsChild("13800020302");
        allowPermissions(edit);
        edit.findViewById(R.id.activity_edit_img_header).performClick();
        tap(latestPopup(), "从相册选择");
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null path makes the provider return an empty cursor, so the app finds no picture.
        Gallery.path = null;
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8")));
        ShadowLooper.idleMainLooper();

        // No crop activity was started after the empty answer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.activity_edit_img_camera).getVisibility());
        chooseName(edit, "Ben");
        assertEquals("Ben", ((TextView) edit.findViewById(R.id.activity_edit_tv_englishName)).getText().toString());
    }

    // ------------------------------------------------------------------ the user's and the host's part

    /** A new account's EditInfo: girl, the name, the birthday, a camera photo, 完成; returns the crop's path. */
    private static String fillProfile(Activity edit, String name, int yearsBack, int color) throws IOException {
        assertSame(EditInfoActivity.class, edit.getClass());
        // The order matches a user's flow: gender, name, birthday, then a photo that is cropped,
        // and only then the save tap.
        edit.findViewById(R.id.activity_edit_gender_femaleContainer).performClick();
        chooseName(edit, name);
        pickBirthday(edit, yearsBack);
        String crop = cropAvatar(edit, takePhoto(edit, color));
        tapSave(edit);
        return crop;
    }

    /** Taps the name row, the name in SelectNameActivity and its confirm; the result goes back. */
    static void chooseName(Activity edit, String name) {
        edit.findViewById(R.id.activity_edit_nameContainer).performClick();
        // The tap on the name row starts SelectNameActivity, which AppHost.next returns.
        Activity select = AppHost.next(edit);
        assertSame(SelectNameActivity.class, select.getClass());
        RecyclerView list = select.findViewById(R.id.activity_select_name_recyclerView);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() > 0);
        row(list, name).performClick();
        select.findViewById(R.id.activity_select_name_btn_yes).performClick();
        returnResult(edit, select);
    }

    /** Opens the birthday picker, turns the year wheel back (as with TalkBack's scroll) and confirms. */
    static void pickBirthday(Activity edit, int yearsBack) {
        edit.findViewById(R.id.activity_edit_birthdayContainer).performClick();
        PopupWindow picker = latestPopup();
        // Idling lets the popup lay out before its NumberPicker is searched for.
        ShadowLooper.idleMainLooper();
        NumberPicker year = firstNumberPicker(picker.getContentView());
        for (int i = 0; i < yearsBack; i++) {
            // Each backward scroll through the accessibility node provider moves the year wheel
            // back by one year.
            year.getAccessibilityNodeProvider().performAction(View.NO_ID, AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // a frame is drawn: the wheel's scroll ends and it reports the new year
            View root = picker.getContentView();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        // The confirm button is found by its text, as the popup has no other handle.
        tap(picker, "确定");
    }

    /** The photo popup's 拍照; the camera writes a picture of one colour to the file it was given. */
    private static Activity takePhoto(Activity edit, int color) throws IOException {
        edit.findViewById(R.id.activity_edit_img_camera).performClick();
        tap(latestPopup(), "拍照");
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app passes the output file's URI in EXTRA_OUTPUT; the 640×480 JPEG is written there
        // before RESULT_OK is delivered without data, as a camera app does.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(edit.getContentResolver().openOutputStream(out), color);
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        return AppHost.next(edit);
    }

    /** Confirms the crop screen and hands its result back; returns the crop file's path. */
    private static String cropAvatar(Activity edit, Activity crop) {
        assertSame(UploadImageActivity.class, crop.getClass());
        crop.findViewById(R.id.activity_upload_image_btn_yes).performClick();
        // The crop screen finishes on its own after confirming; the wait is needed before its
        // result can be handed back.
        AppHost.waitFor(crop::isFinishing);
        returnResult(edit, crop);
        // The crop's path is read from DeviceUtil's static, where the crop screen leaves it.
        return DeviceUtil.getCamera_crop_path();
    }

    /** A tap on 保存/完成 (a disabled button takes no tap). */
    private static void tapSave(Activity edit) {
        View save = edit.findViewById(R.id.activity_edit_btn_save);
        // performClick does not check the enabled state, so this assertion stands in for what a
        // real tap requires.
        assertTrue(save.isEnabled());
        save.performClick();
    }

    /** Taps the parent button on the home screen (it reacts when its release animation ends). */
    static ActivityController<ParentCenterActivity> tapParent(Activity home) {
        // AppHost.press performs a full press and release, so the release animation can end and
        // start the parent centre.
        AppHost.press(home.findViewById(R.id.activity_home_img_parent));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ParentCenterActivity.class.getName(), intent.getComponent().getClassName());
        // The parent centre is built from the captured intent and set up through resume; the
        // controller is returned so tests can pause and restart it.
        return Robolectric.buildActivity(ParentCenterActivity.class, intent).setup();
    }

    /** The user allows what the system's permission dialog asks for. */
    static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // getNextStartedActivity removes the permission request from the started-activity queue,
        // so later calls see the next real screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which equals PERMISSION_GRANTED for each requested
        // permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    /** The system hands the finished activity's result to the one that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // The result is delivered for the intent the finished activity was started with, carrying
        // its code and data.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The system gallery's media store: the picked picture's file path (no row when it has none). */
    public static class Gallery extends ContentProvider {
        /**
         * Gallery.path is static because Robolectric creates the provider instance; the test sets
         * it before each pick.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has the single DATA column and one row only when a path is set.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (path != null) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void writePicture(OutputStream out, int color) throws IOException {
        // The picture is a single-colour 640×480 bitmap stored as 90-quality JPEG;
        // try-with-resources closes the given stream even if compress fails.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (OutputStream o = out) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    private static File mkdirs(File file) {
        // The result of mkdirs is ignored; the file is returned so the call can be nested.
        file.getParentFile().mkdirs();
        return file;
    }

    // ------------------------------------------------------------------ looking at the screen and the server

    static View row(RecyclerView list, String name) {
        EnglishNameAdapter adapter = (EnglishNameAdapter) list.getAdapter();
        int position = 0;
        // Section headers are skipped; a name absent from the list runs past the end and throws
        // from get.
        while (adapter.getData().get(position).isHeader() || !name.equals(adapter.getData().get(position).getEnglishNameItem().getName())) {
            position++;
        }
        // Scrolling and idling bind the row, so its view holder exists before it is read.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String voiceUrl(RecyclerView list, String name) {
        EnglishNameAdapter adapter = (EnglishNameAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (!adapter.getData().get(i).isHeader() && name.equals(adapter.getData().get(i).getEnglishNameItem().getName())) {
                return adapter.getData().get(i).getEnglishNameItem().getVoiceUrl();
            }
        }
        // AssertionError carries the missing name.
        throw new AssertionError(name);
    }

    /** The texts of every row of the list, scrolled through from top to bottom. */
    static List<String> listTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to before it is read, because only bound rows have view
            // holders; a row has either a name text or a section header text.
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = item.findViewById(R.id.recycler_item_english_name_tv_name);
            texts.add(name != null ? name.getText().toString()
                    : ((TextView) item.findViewById(R.id.recycler_sectionitem_english_name_tv_sectionName)).getText().toString());
        }
        return texts;
    }

    private static MediaPlayer voicePlayer() {
        try {
            Field player = VoicePlayerUtils.class.getDeclaredField("mMediaPlayer");
            player.setAccessible(true);
            // The player is a static field, so it is read with a null receiver.
            return (MediaPlayer) player.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void tap(PopupWindow popup, String text) {
        View v = find(popup.getContentView(), text);
        assertNotNull(text, v);
        v.performClick();
    }

    private static List<String> shownTexts(View view, List<String> texts) {
        // Only the view's own visibility is checked, so a visible TextView inside a hidden parent
        // is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    private static View find(View view, String text) {
        // The search is depth-first and returns the first TextView whose text matches exactly, or
        // null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static NumberPicker firstNumberPicker(View view) {
        // The first NumberPicker in depth-first order is the year wheel, which the birthday helper
        // turns.
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = firstNumberPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String yearsAgo(int years) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        // The format yyyy-MM-dd matches how the server stores birthdays, for example "2017-05-01".
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    /** The profile the server keeps for the logged-in child (asked with the app's own token). */
    static JsonObject storedProfile() throws IOException {
        return profileAnswer().getAsJsonObject("data");
    }

    /** The server's whole answer to the profile request: {code, message, data}. */
    static JsonObject profileAnswer() throws IOException {
        String url = "http://127.0.0.1:" + BackendApp.server.getPort() + "/api/student/member_user_info";
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The Bearer token comes from the app's current login, so the answer is the logged-in
        // child's profile.
        c.setRequestProperty("Authorization", "Bearer " + UserInfoManager.getInstance().getLoginInfo().getToken());
        try (InputStream in = c.getInputStream()) {
            // The whole body is read as UTF-8 and parsed as a JSON object.
            return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
        }
    }

    /** The avatar URL the app saved serves the bytes of the compressed crop it uploaded. */
    private static void assertServes(String url, String cropPath) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // The served bytes must equal the compressed version of the crop file, which is what
            // the app uploads.
            assertArrayEquals(Files.readAllBytes(ImageUtil.getCompressImage(cropPath).toPath()), in.readAllBytes());
        }
    }
}
