/*
 * Tracks live activities by appending on creation and removing on destruction, once registered as
 * the application's lifecycle callback; the other callbacks do nothing.
 */
package bell.ai.cloud.english.utils.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the live activities in creation order; the last one is the newest (top) screen.
 */
public class MainActivityLifecycleCallBack implements Application.ActivityLifecycleCallbacks {

    /**
     * Copy-on-write lets callers iterate while activities are added or removed, at the cost of
     * copying the array on each change.
     */
    private final List<Activity> activities = new CopyOnWriteArrayList<>();

    /**
     * Returns the live list itself, so callers see later changes.
     */
    public List<Activity> getActivities() {
        return activities;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
