/*
 * Checks that the Instrumentation proxy is installed from app start and holds back the system
 * permission request only while initVo.filter_calls is 1. answerPermissionDialog opens the demo's
 * interceptor dialog, clicks one button and drains the main looper. The started-activity record of
 * Robolectric's activity shadow then shows whether the permission Intent went out: none with the
 * filter on, a REQUEST_PERMISSIONS Intent for READ_PHONE_STATE with it off. initVo is cleared
 * after each test because the dialog answer writes into that static.
 */
package com.xl.sdklibrary.permisssion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.xl.sdk.PhonePermissionInterceptor;
import com.xl.sdklibrary.proxy.InstrumentationProxy;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.test.Demo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** App start installs the Instrumentation proxy; it only holds back permission requests while filter_calls == 1. */
@RunWith(RobolectricTestRunner.class)
public class PermissionControllerTest {

    /**
     * The action of the Intent that Activity.requestPermissions starts; seeing it means the
     * request was let through.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    @Rule
    public final TestRule cleanSdk = Demo.cleanSdk();

    @After
    public void tearDown() {
        ConstantUtils.initVo = null;
    }

    @Test
    public void appStartInstallsProxyAndActivitiesStillRunAndStart() {
        // The proxy is already the Instrumentation of the application's ActivityThread before any
        // activity is built.
        assertTrue(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()
                instanceof InstrumentationProxy);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // An ordinary startActivity still goes through unchanged with the proxy in place.
        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage("com.example.other");
        activity.startActivity(intent);
        assertEquals(intent, shadowOf(activity).getNextStartedActivity());

        // Lifecycle calls still run through the proxy all the way to destroy.
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    /** The demo's "是否进行权限拦截" dialog: the chosen answer sets filter_calls, then READ_PHONE_STATE is requested. */
    private Activity answerPermissionDialog(int button) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhonePermissionInterceptor.getInstance().showPermission();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The click's work is posted, so the looper is drained before the caller checks
        // filter_calls or started activities.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void permissionRequestHeldBackOnlyWhileFilterIsOn() {
        Activity activity = answerPermissionDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ConstantUtils.initVo.getFilter_calls());
        // Filter on: no permission Intent was started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = answerPermissionDialog(DialogInterface.BUTTON_NEGATIVE);
        // Filter off: the request goes out for exactly READ_PHONE_STATE.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(REQUEST_PERMISSIONS, started.getAction());
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                started.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    }
}
