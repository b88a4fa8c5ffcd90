package bell.ai.cloud.english;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bell.ai.cloud.english.utils.UserConfigInfoUtils;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the app under Robolectric: starts the launcher activity, lets time and
 * the main looper run, and opens each activity the app asks for.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts WelcomeActivity and lets its 2 s timer run; returns the screen it leads to. */
    public static Activity start() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        return next(welcome);
    }

    /**
     * Sets the device online (Wi-Fi connected) or offline (no active network) and sends the
     * connectivity broadcast the system sends on a change.
     */
    public static void setOnline(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The app's process ends and a new one starts: what was only in memory (the login, the list of
     * screens, the normal-start flag) is gone, and the app reads its stored config again as
     * MainApplication.onCreate does. Robolectric keeps static fields, so this is done by hand;
     * BackendApp does the same for each test.
     */
    public static void newProcess() {
        forgetProcess();
        UserConfigInfoUtils.getInstance().initialize(null);
    }

    /** Drops the in-memory singletons that hold the login, the tracked screens and the start flag. */
    static void forgetProcess() {
        try {
            resetHolder(UserInfoManager.class);
            resetHolder(UserConfigInfoUtils.class);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MainApplication.getAllActivity().clear();
        MainApplication.setNormalStartUp(false);
    }

    private static void resetHolder(Class<?> singleton) throws ReflectiveOperationException {
        Class<?> holder = Class.forName(singleton.getName() + "$SingletonHolder");
        Field instance = holder.getDeclaredField("instance");
        instance.setAccessible(true);
        Constructor<?> constructor = singleton.getDeclaredConstructor();
        constructor.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }

    /** Waits (running the main looper) until the app starts an activity, then opens it. */
    public static Activity next(Activity from) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent[0]), intent[0]);
        return controller.setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts of the shown TextViews (buttons and edits included) under the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
