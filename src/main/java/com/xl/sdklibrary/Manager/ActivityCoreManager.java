/*
 * Tracks which activity SDK UI should attach to. The lifecycle callbacks record the most recent
 * activity in a weak reference, and the game activity given by the SDK entry points is the
 * fallback.
 */
package com.xl.sdklibrary.Manager;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityCoreManager {

    private static volatile ActivityCoreManager instance;
    /**
     * Weak, so tracking an activity does not keep it from being collected after it finishes.
     */
    private WeakReference<Activity> mCurrentActivity = null;

    /**
     * Strong reference, replaced each time the entry points pass a game activity.
     */
    private Activity gameActivity = null;

    private ActivityCoreManager() {

    }

    public static ActivityCoreManager getInstance() {
        if (instance == null) {
            synchronized (ActivityCoreManager.class) {
                if (instance == null) {
                    instance = new ActivityCoreManager();
                }
            }
        }
        return instance;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.mCurrentActivity = new WeakReference<>(currentActivity);
    }

    public Activity getCurrentActivity() {
        // Falls back when no activity was recorded, the reference was cleared, or the activity is
        // finishing or destroyed. The result is null if no game activity was set either.
        Activity currentActivity = mCurrentActivity == null ? null : mCurrentActivity.get();
        if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) {
            return gameActivity;
        }
        return currentActivity;
    }

    public void setGameActivity(Activity gameActivity) {
        this.gameActivity = gameActivity;
    }

}
