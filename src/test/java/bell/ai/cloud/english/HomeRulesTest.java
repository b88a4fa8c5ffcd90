/*
 * Robolectric tests, run under BackendApp, for three home-screen rules. The first test feeds a
 * parsed finish response into the CourseDownloadManager singleton, then builds CourseItemView rows
 * with item() and checks lock, shells and visibility with assertState(). The second logs a child
 * in online and drives AppUpgradeManager through checkAndWait(), which runs a check either as home
 * or as About. It finds upgrade dialogs with updateDialog(), which scans every dialog shown so
 * far. The third sends battery broadcasts to the BatteryHelper singleton and records the callbacks
 * in order, and each test undoes its shared singleton or server state in a finally block.
 */
package bell.ai.cloud.english;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.http.task.GetFinishSessionTask;
import bell.ai.cloud.english.utils.listener.BatteryHelper;
import bell.ai.cloud.english.utils.manager.AppUpgradeManager;
import bell.ai.cloud.english.utils.manager.CourseDownloadManager;
import bell.ai.cloud.english.utils.manager.DialogManager;
import bell.ai.cloud.english.view.CourseItemView;
import bell.ai.cloud.english.view.dialog.AppUpdateDialogView;

import static bell.ai.cloud.english.BackendApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the course maps (a lesson's lock, shells and history visibility from
 * the server's finish maps), under the app upgrade (whether and how the new version is offered)
 * and under the battery helper (its broadcasts and callbacks).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class HomeRulesTest {

    /**
     * The assertions run inside try so that release() is called on the shared singleton whether
     * they pass or throw, and maps fed here are not left for later tests.
     */
    @Test
    public void lessonStateComesFromTheUnlockFinishAndCoinMaps() {
        try {
            lessonStates();
        } finally {
            CourseDownloadManager.getInstance().release();
        }
    }

    /**
     * The views below are checked against these maps, so the response is fed to the singleton
     * before any view is built.
     */
    private static void lessonStates() {
        // Worked through: lesson 1 is unlocked and finished with 7 coins, so it shows "7". Lesson
        // 2 is unlocked false, so it is locked. Lesson 3 is absent from the unlock map but true in
        // the finish map, so it is open with "0". Lesson 4 is unlocked but marked false in the
        // finish map. nextLesson is parsed but no assertion uses it.
        CourseDownloadManager.getInstance().getFinishLessonResult(new Gson().fromJson("{"
                + "\"unlockLessons\":{\"1\":true,\"2\":false,\"4\":true},"
                + "\"finishLessons\":{\"1\":true,\"3\":true,\"4\":false},"
                + "\"lessonCoin\":{\"1\":7},\"nextLesson\":{\"catalogId\":9,\"lessonId\":2}}", GetFinishSessionTask.ResponseParams.class));

        // unlocked with its shells; locked; only in the finish map: unlocked, no shells yet
        assertState(item(false, 1, "zip"), false, "7", View.VISIBLE);
        // The locked row is kept so the tap on it below can be checked.
        CourseItemView locked = item(false, 2, "zip");
        assertState(locked, true, null, View.VISIBLE);
        assertState(item(false, 3, "zip"), false, "0", View.VISIBLE);
        // the history map keeps only lessons in the finish map (even one marked false)
        assertState(item(true, 4, "zip"), false, "0", View.VISIBLE);
        // Lesson 2 has no entry in the finish map, so its history row is hidden outright, not
        // shown as locked.
        assertEquals(View.GONE, item(true, 2, "zip").getVisibility());

        // A tap on a locked row gives a toast meaning "lesson not yet unlocked" rather than
        // opening anything.
        locked.performClick();
        assertEquals("课程还未解锁", ShadowToast.getTextOfLatestToast());
        // Lesson 1 is unlocked, but an empty zip URL gives a different toast, saying the content
        // is still being made. So the missing zip is checked after the lock on a tap.
        item(false, 1, "").performClick();
        assertEquals("课程内容正在制作中，请耐心等待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upgradeIsOfferedByVersionAndType() throws Exception {
        // The phone number only keys this test's account on the server, so it must not clash with
        // other tests' numbers.
        String phone = "13800011101";
        AppHost.setOnline(true);
        AppHost.createChild(phone);
        // Logging in opens home, whose own silent check shows the optional dialog. waitFor polls
        // until that dialog appears, because the check answers asynchronously.
        Activity home = AppHost.logInAsChild(phone);
        AppHost.waitFor(() -> updateDialog() != null);
        Dialog optional = updateDialog();
        // The optional dialog carries the "later" button text, which the forced one below lacks.
        assertTrue(AppHost.texts(optional).contains("以后再说"));
        optional.findViewById(R.id.dialog_update_btn_cancel).performClick();
        assertFalse(optional.isShowing());

        // The finally block publishes 1.0.1 with type 1 again, so later tests start from the same
        // server version whichever assertion fails.
        try {
            // an optional version is offered once on home, but every time from About
            checkAndWait(home, true);
            // updateDialog() still returns the dismissed dialog, which shows that the second home
            // check opened none for a version already offered.
            assertSame(optional, updateDialog());
            checkAndWait(home, false);
            // The About check (isHome false) opens a new dialog for the same optional version.
            assertNotSame(optional, updateDialog());
            // It is dismissed so that the next dialog found is known to come from the next check.
            updateDialog().dismiss();

            // a forced version has no "later" and comes back on each home check
            server.publishVersion("1.0.2", 2);
            checkAndWait(home, true);
            Dialog forced = updateDialog();
            // The forced dialog names the published version with a "v" prefix and shows the
            // important-update text.
            assertTrue(AppHost.texts(forced).contains("v1.0.2"));
            assertTrue(AppHost.texts(forced).contains("本次为重要更新，请立即更新"));
            assertFalse(AppHost.texts(forced).contains("以后再说"));
            forced.dismiss();
            checkAndWait(home, true);
            // Even after dismissal, the next home check opens a fresh forced dialog.
            assertNotSame(forced, updateDialog());

            // with the install permission already given, the download goes straight to the installer
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
            // Earlier started activities are cleared so that the next one read is the one started
            // by the download.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            updateDialog().findViewById(R.id.dialog_update_btn_confirm).performClick();
            // A one-slot array lets the polling lambda store the intent, since a lambda may only
            // capture effectively final locals.
            Intent[] install = new Intent[1];
            AppHost.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            // The installer is started with ACTION_VIEW.
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());

            // no newer version: home says nothing
            server.publishVersion("1.0.0", 1);
            // The current last dialog and a reset toast count let the next check prove that it
            // showed neither a dialog nor a toast.
            Dialog last = updateDialog();
            ShadowToast.reset();
            checkAndWait(home, true);
            assertSame(last, updateDialog());
            assertEquals(0, ShadowToast.shownToastCount());
        } finally {
            server.publishVersion("1.0.1", 1);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static CourseItemView item(boolean history, int lessonId, String zip) {
        // Gson builds a lesson bean with only lessonId and zipDownloadUrl set. Passing "" for zip
        // gives the case of a lesson without downloadable content.
        GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lesson = new Gson().fromJson(
                "{\"lessonId\":" + lessonId + ",\"zipDownloadUrl\":\"" + zip + "\"}",
                GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean.class);
        // The row is built on the application context, with no activity behind it.
        CourseItemView view = new CourseItemView(RuntimeEnvironment.getApplication());
        view.initData(history, lesson);
        return view;
    }

    /** Locked: cover and 未解锁 shown; otherwise the shells shown. */
    private static void assertState(CourseItemView view, boolean locked, String shells, int visibility) {
        // A row whose lesson is absent from the history map is checked here against View.GONE.
        assertEquals(visibility, view.getVisibility());
        assertEquals(locked ? View.VISIBLE : View.GONE, view.findViewById(R.id.view_course_item_contentContainer_cover).getVisibility());
        assertEquals(locked ? View.VISIBLE : View.GONE, view.findViewById(R.id.view_course_item_infoContainer_tv_lock).getVisibility());
        TextView tvShells = view.findViewById(R.id.view_course_item_infoContainer_tv_beike);
        assertEquals(locked ? View.GONE : View.VISIBLE, tvShells.getVisibility());
        // A null shells value skips the text check. Locked rows pass null because their shells
        // text is hidden.
        if (shells != null) {
            assertEquals(shells, tvShells.getText().toString());
        }
    }

    @Test
    public void batteryBroadcastsFillTheTrackerAndReachTheCallbacks() {
        // BatteryHelper is a singleton, so destroy() in the finally block keeps its callbacks and
        // state from carrying into other tests.
        BatteryHelper battery = BatteryHelper.getInstance();
        // initialize() is called before any broadcast is sent, and the test relies on it to make
        // the helper hear them.
        battery.initialize(RuntimeEnvironment.getApplication());
        List<String> heard = new ArrayList<>();
        // Each callback appends a short tag, so the list records both which callbacks fired and in
        // what order.
        battery.addBatteryStatusInfoCallback(new BatteryHelper.BatteryStatusInfoCallback() {
            @Override
            public void onBatteryChanged(BatteryHelper.BatteryInfoTracker tracker) {
                heard.add("changed " + tracker.mBatteryLevel);
            }

            @Override
            public void onBatteryLow(int batteryLevel) {
                heard.add("low");
            }

            @Override
            public void onBatteryFill() {
                heard.add("full");
            }

            @Override
            public void onPowerConnect() {
                heard.add("connect");
            }

            @Override
            public void onPowerDisconnect() {
                heard.add("disconnect");
            }
        });
        try {
            // One ACTION_BATTERY_CHANGED intent carries level 100, status full, health good, USB
            // plugged and temperature 305. The helper reports it as "changed 100" followed by
            // "full".
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
                    .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                    .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB).putExtra(BatteryManager.EXTRA_TEMPERATURE, 305));
            // The separate ACTION_BATTERY_LOW broadcast leads to the "low" callback.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
            // Broadcast delivery is posted to the main looper, so the looper is idled before
            // anything is asserted.
            ShadowLooper.idleMainLooper();
            assertEquals("[changed 100, full, low]", heard.toString());
            // Health good and USB plugged come back as display texts. The temperature stays as the
            // raw extra, 305, which BatteryManager gives in tenths of a degree Celsius.
            assertEquals("健康", battery.getBatteryHealth());
            assertEquals("USB电源", battery.getBatteryPlugged());
            assertEquals(305, battery.getBatteryTemperature());
        } finally {
            battery.destroy();
        }
    }

    /** Runs the upgrade check as home (silent) or About does, and waits for the server's answer. */
    private static void checkAndWait(Activity activity, boolean isHome) {
        // The loading dialog is shown and captured before checkUpgrade runs, so getLatestDialog()
        // returns it and not an upgrade dialog the check might open.
        DialogManager.getInstance().showLoadDialog(activity);
        Dialog loading = ShadowDialog.getLatestDialog();
        AppUpgradeManager.getInstance().checkUpgrade(activity, isHome);
        // The check counts as answered once that loading dialog is no longer showing.
        AppHost.waitFor(() -> !loading.isShowing());
    }

    /** The last upgrade dialog shown, or null. */
    private static Dialog updateDialog() {
        // getShownDialogs() keeps every dialog in the order shown, dismissed ones included. So the
        // last AppUpdateDialogView found is the most recent one, and null means none was ever
        // shown.
        Dialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AppUpdateDialogView) {
                last = dialog;
            }
        }
        return last;
    }
}
