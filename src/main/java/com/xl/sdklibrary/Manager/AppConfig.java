/*
 * Runs the SDK's one-time application setup, called from AppCoreManger.initApplication after the
 * global context is stored. It resets the download status in every process. The download and
 * install receivers, the activity lifecycle observer and the debug-log switch are set up only in
 * the main process. Finally it reads the SDK_NET_CUSTOM meta-data flag, which getExecutorSwitch
 * later returns.
 */
package com.xl.sdklibrary.Manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.xl.sdklibrary.base.download.DownloadManager;
import com.xl.sdklibrary.broadcast.DownloadBroadcastReceiver;
import com.xl.sdklibrary.recivers.AppInstallReceiver;
import com.xl.sdklibrary.utils.LogUtils;

import java.io.File;

public class AppConfig {

    /**
     * Kept so other code can reach it through getReceiver; null outside the main process or before
     * initApp has run.
     */
    private static DownloadBroadcastReceiver mReceiver;

    /**
     * Value of SDK_NET_CUSTOM from the manifest meta-data. It is 0 when there is no meta-data
     * bundle, and Bundle.getInt also gives 0 when the key is absent.
     */
    private static volatile int useCustomExecutor;

    /**
     * 初始化一些调度任务
     */
    protected static void initApp() {
        // Needs the global context to be set first, which initApplication does before calling
        // this.
        try {
            initDownloadStatus();
            if (isMainProcess()) {
                registerBroadcast();
                initObserverActivityLifecycle();
                logInit();
            }
            Context mContenxt = AppCoreManger.getInstance().getGlobalContext();
            ApplicationInfo appInfo = mContenxt.getPackageManager().getApplicationInfo(mContenxt.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            useCustomExecutor = metaData != null ? metaData.getInt("SDK_NET_CUSTOM") : 0;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package; a failure is rethrown unchecked and stops
            // initialization.
            throw new RuntimeException(e);
        }
    }

    private static void logInit() {
        try {
            // Debug logging is turned on only when log.txt exists at the external storage root.
            // Any exception, such as missing storage access, is only logged and leaves logging as
            // it was.
            String logFile = Environment.getExternalStorageDirectory().toString() + "/log.txt";
            File flog = new File(logFile);
            if (flog.exists()) {
                LogUtils.setIsDebug(true);
            }
        } catch (Exception e) {
            LogUtils.e("error = " + e.getMessage());
        }
    }

    private static void registerBroadcast() {
        mReceiver = new DownloadBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xl.broadcast.download");
        // Registered on the application context, so the receiver is tied to the process rather
        // than to an activity.
        AppCoreManger.getInstance().getGlobalContext().registerReceiver(mReceiver, filter);
        AppInstallReceiver appInstallReceiver = new AppInstallReceiver();
        appInstallReceiver.registerReceiver(AppCoreManger.getInstance().getGlobalContext());
    }

    private static void initDownloadStatus() {
        DownloadManager.getInstance().restartDownloadingStatus();
    }

    public static DownloadBroadcastReceiver getReceiver() {
        return mReceiver;
    }

    public static int getExecutorSwitch() {
        return useCustomExecutor;
    }

    /**
     * Created, started and resumed each record the activity, so ActivityCoreManager follows the
     * one most recently brought forward. Resume also triggers ResumeCheckManager.
     */
    private static void initObserverActivityLifecycle() {
        AppCoreManger.getInstance().getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityCoreManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ActivityCoreManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityCoreManager.getInstance().setCurrentActivity(activity);
                ResumeCheckManager.getInstance().resume();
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
            }
        });
    }

    /**
     * Finds this process by pid and compares its name with the package name. A secondary process,
     * whose name differs from the package name, gives false, as does a pid missing from the list.
     */
    private static boolean isMainProcess() {
        Context mContext = AppCoreManger.getInstance().getGlobalContext();
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName.equals(mContext.getPackageName());
            }
        }
        return false;
    }

}
