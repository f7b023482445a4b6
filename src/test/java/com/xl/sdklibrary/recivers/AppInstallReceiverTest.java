package com.xl.sdklibrary.recivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.xl.sdklibrary.Manager.JumperManager;
import com.xl.sdklibrary.enums.JumperType;
import com.xl.sdklibrary.ui.dialog.DownloadDialog;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.test.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Installing the box app lets the waiting box-app download dialog go; other installs leave it. */
@RunWith(RobolectricTestRunner.class)
public class AppInstallReceiverTest {

    @Test
    public void boxAppInstallClosesDownloadDialog() throws Exception {
        TestServer.ensureStarted();
        Robolectric.buildActivity(Activity.class).setup();
        int type = JumperType.feedback.getType();
        JumperManager.getInstance().jumper(type, new JSONObject().put("type", type));
        TestServer.waitFor("download dialog", () -> ShadowDialog.getLatestDialog() instanceof DownloadDialog
                && ShadowDialog.getLatestDialog().isShowing());
        DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();

        Application app = RuntimeEnvironment.getApplication();
        PackageInfo box = new PackageInfo();
        box.packageName = ConstantUtils.boxAppName;
        box.versionCode = 1;
        box.applicationInfo = new ApplicationInfo();
        box.applicationInfo.packageName = ConstantUtils.boxAppName;
        shadowOf(app.getPackageManager()).installPackage(box);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ConstantUtils.boxAppName)));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
