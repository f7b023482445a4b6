/*
 * Decides whether another app is installed by trying up to three PackageManager queries in turn: a
 * direct package lookup, then resolving its activities, then scanning the installed-app list.
 * checkApkInstanceNoPermission stops after the first two, while checkApkInstance adds the scan as
 * a last resort. Each check catches its own exceptions and reports false. The singleton carries no
 * state, and every query goes through the application from AppCoreManger.
 */
package com.xl.sdklibrary.utils;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.xl.sdklibrary.Manager.AppCoreManger;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：包监测
 */
public class PackageCheckUtils {
    private static volatile PackageCheckUtils packageCheckUtils = null;

    private PackageCheckUtils() {
    }

    //单例模式
    public static PackageCheckUtils getInstance() {
        if (packageCheckUtils == null) {
            synchronized (PackageCheckUtils.class) {
                if (packageCheckUtils == null) {
                    packageCheckUtils = new PackageCheckUtils();
                }
            }
        }
        return packageCheckUtils;
    }

    /**
     * 无权限
     */
    public boolean checkApkInstanceNoPermission(String name) {
        // Returns true as soon as either check succeeds. Leaving out the installed-application
        // scan is what separates this method from checkApkInstance.
        if (isAppInstalled(name)) {
            return true;
        } else {
            if (isIntentAvailable(name)) {
                return true;
            } else {
                return false;
            }
        }
    }


    public boolean checkApkInstance(String name) {
        if (isAppInstalled(name)) {
            return true;
        } else {
            if (isIntentAvailable(name)) {
                return true;
            } else {
                // Only reached when both earlier checks fail, so the full application list is
                // fetched only in that case.
                return isInInstalledApps(name);
            }
        }
    }

    /**
     * 通过包信息判断是否安装
     */
    private boolean isAppInstalled(String packagename) {
        try {
            // versionCode is read only to force the lookup; a NameNotFoundException or any other
            // exception means the package is not installed.
            final int versionCode = AppCoreManger.getInstance().getApplication().getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES).versionCode;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 通过能否解析到该包的Activity判断是否安装
     */
    private boolean isIntentAvailable(String packagename) {
        boolean isEmpty;
        try {
            PackageManager packageManager = AppCoreManger.getInstance().getApplication().getPackageManager();
            Intent intent = new Intent();
            intent.setPackage(packagename);
            List<ResolveInfo> resolveInfo = new ArrayList<>();
            if (packageManager != null) {
                // Without a PackageManager the list stays empty and the result is false; otherwise
                // any resolved activity counts as installed.
                resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            }
            isEmpty = resolveInfo.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return !isEmpty;
    }

    /**
     * 遍历已安装应用列表判断是否安装
     */
    private boolean isInInstalledApps(String packagename) {
        int i;
        try {
            List<ApplicationInfo> packageInfoList = AppCoreManger.getInstance().getApplication().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (i = 0; i < packageInfoList.size(); i++) {
                // TextUtils.equals tolerates a null name, which then matches no entry.
                if (TextUtils.equals(packagename, packageInfoList.get(i).packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 获取版本号
     */
    public int getAppVersionCode(String packagename) {
        try {
            return AppCoreManger.getInstance().getApplication().getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES).versionCode;
        } catch (Exception e) {
            // 0 is the answer both for a missing package and for any other lookup failure.
            return 0;
        }
    }

}
