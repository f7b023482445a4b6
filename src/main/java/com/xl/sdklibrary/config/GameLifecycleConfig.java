/*
 * Receives Activity lifecycle events and forwards them to SDK managers. The created, started and
 * resumed events each record the activity as the current one in ActivityCoreManager, and resumed
 * also runs ResumeCheckManager's resume. The remaining callbacks do nothing. One instance is
 * created lazily through a double-checked getInstance.
 */
package com.xl.sdklibrary.config;

import android.app.Activity;
import android.os.Bundle;

import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.Manager.ResumeCheckManager;

public class GameLifecycleConfig {

    /**
     * volatile so the double-checked lazy creation publishes a fully built instance.
     */
    private static volatile GameLifecycleConfig lifecycleConfig;

    public static GameLifecycleConfig getInstance(){
        if(lifecycleConfig == null){
            synchronized (GameLifecycleConfig.class){
                if(lifecycleConfig == null){
                    lifecycleConfig = new GameLifecycleConfig();
                }
            }
        }
        return lifecycleConfig;
    }

    private GameLifecycleConfig(){
    }

    public void onActivityCreated(Activity activity){
        ActivityCoreManager.getInstance().setCurrentActivity(activity);
    }

    public void onActivityStarted(Activity activity){
        ActivityCoreManager.getInstance().setCurrentActivity(activity);
    }

    public void onActivityResumed(Activity activity){
        ActivityCoreManager.getInstance().setCurrentActivity(activity);
        // Runs after the current activity has been recorded, so the check runs with this activity
        // already stored.
        ResumeCheckManager.getInstance().resume();
    }

    public void onActivityPaused(Activity activity){

    }

    public void onActivityStopped(Activity activity){

    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState){

    }

    public void onActivityDestroyed(Activity activity){

    }

}
