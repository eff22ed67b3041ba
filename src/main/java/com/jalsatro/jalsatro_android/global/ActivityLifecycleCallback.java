package com.jalsatro.jalsatro_android.global;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks the current activity. It is recorded on create as well as on resume, so an activity can
 * read itself from its own onCreate.
 */
public class ActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    private static Activity sActivity;

    public static Activity getActivity() {
        return sActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        sActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sActivity = activity;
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
        if (sActivity == activity) {
            sActivity = null;
        }
    }
}
