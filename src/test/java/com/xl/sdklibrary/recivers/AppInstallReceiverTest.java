/*
 * Opens the box-app download dialog through JumperManager with the feedback jump type, then sends
 * two PACKAGE_ADDED broadcasts. The one for an unrelated package leaves the dialog showing; the
 * one naming ConstantUtils.boxAppName dismisses it. The main looper is drained after each
 * broadcast so the receiver's work has run before the dialog is checked.
 */
package com.xl.sdklibrary.recivers;

import static com.xl.test.Demo.installBoxApp;
import static com.xl.test.Demo.waitForDialog;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.xl.sdklibrary.Manager.JumperManager;
import com.xl.sdklibrary.enums.JumperType;
import com.xl.sdklibrary.ui.dialog.DownloadDialog;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.test.Demo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Installing the box app lets the waiting box-app download dialog go; other installs leave it. */
@RunWith(RobolectricTestRunner.class)
public class AppInstallReceiverTest {

    @Rule
    public final TestRule cleanSdk = Demo.cleanSdk();

    @Test
    public void boxAppInstallClosesDownloadDialog() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        int type = JumperType.feedback.getType();
        JumperManager.getInstance().jumper(type, new JSONObject().put("type", type));
        // The jump opens its dialog asynchronously, so the test waits for a DownloadDialog to
        // appear.
        DownloadDialog dialog = waitForDialog(DownloadDialog.class);

        Application app = RuntimeEnvironment.getApplication();
        installBoxApp(1);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        ShadowLooper.idleMainLooper();
        // An install of another package is ignored.
        assertTrue(dialog.isShowing());

        // The package in the Intent's data matches ConstantUtils.boxAppName, so the receiver
        // closes the dialog.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ConstantUtils.boxAppName)));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
