/*
 * Checks whether packages or downloaded APKs exist, and launches the system installer for a
 * downloaded game APK. The APK location is built from the game name and id under the app's
 * external "files" directory. installApk and ApkIsExists both turn that URI string back into a
 * File before checking that it exists. Every method reaches the global context from AppCoreManger,
 * so that context must be set before any of them is called.
 */
package com.xl.sdklibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import androidx.core.content.FileProvider;

import com.xl.sdklibrary.Manager.AppCoreManger;

import java.io.File;
import java.net.URI;

public class FileUtils {

    public static final String saveFilePath = "files";

    /**
     * 判断应用是否安装
     *
     * @param packagename
     * @return
     */
    public static boolean isAppInstalled(String packagename) {
        Context context = AppCoreManger.getInstance().getGlobalContext();
        PackageManager pm = context.getPackageManager();
        try {
            // Any package known to the PackageManager counts as installed. Only
            // NameNotFoundException maps to false; other exceptions propagate to the caller.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * 拉起安装
     */
    public static void installApk(String gameName, String gameId, Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            String downPath = getDownPath(gameName, gameId);
            URI uri = new URI(downPath);
            File file = new File(uri);
            LogUtils.e("文件路径 = " + file.getPath());
            if (!file.exists()) {
                LogUtils.e("Apk file not found");
                return;
            }

            Intent install = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String pkName = activity.getPackageName() + ".fileprovider";
                Uri contentUri = FileProvider.getUriForFile(activity, pkName, file);
                // setFlags replaces all flags, so the read grant has to be added after it with
                // addFlags.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }

            activity.startActivity(install);
        } catch (Exception e) {
            LogUtils.e("安装错误=" + e.getMessage());
        }
    }

    /**
     * 下载文件保存的地址
     */
    private static String getDownPath(String gameName, String gameId) {
        // The file name is gameName_gameId.apk, e.g. "Demo" and "12" give Demo_12.apk under the
        // external files/"files" directory.
        String fileName = gameName + "_" + gameId + ".apk";
        return Uri.withAppendedPath(Uri.fromFile(AppCoreManger.getInstance().getGlobalContext().getExternalFilesDir(saveFilePath)), fileName).toString();
    }

    /**
     * 判断apk安装包是否存在
     */
    public static boolean ApkIsExists(String gameName, String gameId) {
        try {
            // Returns false instead of throwing when the path cannot be built or parsed, for
            // example when getExternalFilesDir returns null because external storage is
            // unavailable.
            String downPath = getDownPath(gameName, gameId);
            URI uri = new URI(downPath);
            File file = new File(uri);
            LogUtils.e("文件路径 = " + file.getPath());
            return file.exists();
        } catch (Exception e) {
            LogUtils.e("e = " + e.getMessage());
            return false;
        }
    }

    /**
     * 下载文件保存的地址Uri
     */
    private static Uri getDownPathUri(String gameName, String gameId) {
        String fileName = gameName + "_" + gameId + ".apk";
        return Uri.withAppendedPath(Uri.fromFile(AppCoreManger.getInstance().getGlobalContext().getExternalFilesDir(saveFilePath)), fileName);
    }
}
