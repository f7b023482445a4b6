/*
 * Watches package install and replace broadcasts. When the package name equals
 * ConstantUtils.boxAppName, it asks JumperManager to check its pending dialog. registerReceiver
 * must be called with a context before any broadcast can arrive.
 */
package com.xl.sdklibrary.recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.xl.sdklibrary.Manager.JumperManager;
import com.xl.sdklibrary.utils.ConstantUtils;

/**
 * 监听应用安装/覆盖安装：盒子 app 装好后关掉还在等待的下载弹窗
 */
public class AppInstallReceiver extends BroadcastReceiver {

    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // These broadcasts carry a package: URI, so the filter needs the "package" data scheme to
        // match them.
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // For a URI "package:x" the scheme-specific part is "x". A missing URI gives null, and
        // because equals is called on boxAppName, a null name simply fails the match.
        String packageName = data == null ? null : data.getSchemeSpecificPart();
        if (ConstantUtils.boxAppName.equals(packageName)) {
            JumperManager.getInstance().checkShowDialog();
        }
    }
}
