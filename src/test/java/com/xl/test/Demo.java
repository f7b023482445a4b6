package com.xl.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.sdk.main.R;
import com.xl.sdk.MainActivity;
import com.xl.sdklibrary.Manager.CustomToastManager;
import com.xl.sdklibrary.Manager.DialogManager;
import com.xl.sdklibrary.business.LoginBusiness;
import com.xl.sdklibrary.ui.dialog.LoginDialog;
import com.xl.sdklibrary.ui.view.FloatView;
import com.xl.sdklibrary.ui.view.web.DWebView;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.UserInfoJsonUtils;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * What the tests do as a user of the demo and its SDK screens: find SDK views by name, wait for
 * dialogs and texts, press the demo's buttons, log in through them, call the SDK as a page would;
 * and {@link #cleanSdk()}, the one start and end every test class shares.
 */
public final class Demo {

    private Demo() {
    }

    // ------------------------------------------------------------ every test's start and end

    /**
     * {@code @Rule public final TestRule cleanSdk = Demo.cleanSdk();}: each test starts with the
     * stand-in server up and none of an earlier test's toasts, popups or files, and ends with nothing
     * on screen, no toast queued, logged out.
     */
    public static TestRule cleanSdk() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                TestServer.ensureStarted();
                MainActivity.roleInfoVo = null; // a new process has no role yet
                // Robolectric gives each test a new main looper and new app dirs; the SDK's toast
                // queue (still waiting on a callback the old looper dropped) and androidx's
                // FileProvider (the first dirs) keep an earlier test's state for the process
                Field toasts = CustomToastManager.class.getDeclaredField("instance");
                toasts.setAccessible(true);
                toasts.set(null, null);
                Field roots = FileProvider.class.getDeclaredField("sCache");
                roots.setAccessible(true);
                ((Map<?, ?>) roots.get(null)).clear();
                closeQueuedPopups();
            }

            @Override
            protected void after() {
                TestServer.setUpdateVersionCode(0);
                // leave the SDK as a player leaves it: popups closed, toasts run out, logged out
                closeQueuedPopups();
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing()) d.dismiss();
                }
                ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
                // as a logout leaves it: no pay page / float ball singletons kept for the next test
                LoginBusiness.getInstance().logoutDestroy();
                ShadowLooper.idleMainLooper();
                UserInfoJsonUtils.getInstance().clearLoginInfo();
            }
        };
    }

    /** Popups a login queued (coupon page, notices), closed in turn as their close buttons do. */
    private static void closeQueuedPopups() {
        for (int i = 0; i < 5; i++) DialogManager.getInstance().dismissDialog();
    }

    // ------------------------------------------------------------ what is on screen

    /** The view the SDK names so (its layouts are looked up by name), below root. */
    public static View sdkView(View root, String name) {
        View v = root.findViewById(ResourceUtils.getInstance().getViewId(name));
        if (v == null) throw new AssertionError("no view " + name);
        return v;
    }

    public static View dialogView(Dialog dialog, String name) {
        return sdkView(dialog.getWindow().getDecorView(), name);
    }

    /** The first window on screen (toasts, float ball...) holding the view the SDK names so. */
    public static View viewOnScreen(String name) {
        for (View window : Screen.windows()) {
            View v = window.findViewById(ResourceUtils.getInstance().getViewId(name));
            if (v != null) return v;
        }
        throw new AssertionError("no window shows " + name);
    }

    public static String sdkString(String name) {
        return ResourceUtils.getInstance().getString(name);
    }

    /** A showing dialog of this type, or null. */
    public static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) return type.cast(d);
        }
        return null;
    }

    /** Waits until the latest dialog is a showing one of this type, and returns it. */
    public static <T extends Dialog> T waitForDialog(Class<T> type) {
        TestServer.waitFor(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    public static FloatView floatView() {
        for (View w : Screen.windows()) {
            if (w instanceof FloatView) return (FloatView) w;
        }
        return null;
    }

    /** Waits until a window shows the text; the clock moves so that queued toasts take their turn. */
    public static void see(String text) {
        for (int i = 0; i < 300 && !Screen.shows(text); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("never shown: " + text + " — on screen: " + Screen.texts(), Screen.shows(text));
    }

    // ------------------------------------------------------------ what the user does

    /** A click the view handles; then the main looper runs what it posted. */
    public static void tap(View view) {
        assertTrue("click on " + view, view != null && view.performClick());
        ShadowLooper.idleMainLooper();
    }

    public static void tap(Dialog dialog, String name) {
        tap(dialogView(dialog, name));
    }

    /** One of the demo's buttons (their ids are com.sdk.main.R.layout values) on the demo's screens. */
    public static void click(Activity screen, int demoId) {
        tap(screen.findViewById(demoId));
    }

    public static void type(Dialog dialog, String name, String text) {
        ((EditText) dialogView(dialog, name)).setText(text);
    }

    /** Ticks or unticks the agreement box as a user would (its state outlives the dialog). */
    public static void agree(Dialog login, boolean yes) {
        if (dialogView(login, "xl_sdk_iv_protocol_checkbox").isSelected() != yes) tap(login, "xl_sdk_iv_protocol_checkbox");
        assertEquals(yes, ConstantUtils.protocolSelected);
    }

    public static void pressBack(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    public static void installBoxApp(int versionCode) {
        PackageInfo box = new PackageInfo();
        box.packageName = ConstantUtils.boxAppName;
        box.versionCode = versionCode;
        box.applicationInfo = new ApplicationInfo();
        box.applicationInfo.packageName = ConstantUtils.boxAppName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(box);
    }

    // ------------------------------------------------------------ logging in through the demo's buttons

    /** An account the stand-in server holds, logged in through the demo. */
    public static final class Player {
        public final String account;
        public final String uid;

        Player(String account, String uid) {
            this.account = account;
            this.uid = uid;
        }
    }

    /** Init, then the demo's login button; returns the login dialog shown (QuickLogin when the box app is there). */
    public static Dialog openLogin(Activity demo) {
        click(demo, R.layout.sh_user_center);
        see("初始化成功");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the init toast runs out
        click(demo, R.layout.kyzh_loading_view);
        TestServer.waitFor("login dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().matches("LoginDialog|QuickLogin"));
        return ShadowDialog.getLatestDialog();
    }

    /** Init, then account login (protocol agreed) with a new account the server holds; the post-login popups stay. */
    public static Player login(Activity demo) {
        String account = "player" + System.nanoTime() % 100000000L;
        String uid = TestServer.store().addAccount(account, "secret123", true);
        Dialog login = openLogin(demo);
        assertTrue(login instanceof LoginDialog);
        tap(login, "xl_sdk_ll_account_login");
        View form = dialogView(login, "xl_sdk_account_login_view");
        ((EditText) sdkView(form, "xl_sdk_et_input_account")).setText(account);
        ((EditText) sdkView(form, "xl_sdk_et_input_password")).setText("secret123");
        agree(login, true);
        tap(sdkView(form, "xl_sdk_account_tv_enter_game"));
        see("登录成功");
        return new Player(account, uid);
    }

    // ------------------------------------------------------------ pages calling the SDK

    /**
     * A page's call into the SDK: the bridge object DWebView registers, called from another thread as
     * the JavaBridge thread does; returns the bridge's answer. The main looper has not run yet.
     */
    public static String pageCall(DWebView web, String method, Object data) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        assertNotNull(bridge);
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        String args = new JSONObject().put("data", data == null ? JSONObject.NULL : data).toString();
        String[] answer = new String[1];
        Exception[] error = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                answer[0] = (String) call.invoke(bridge, method, args);
            } catch (Exception e) {
                error[0] = e;
            }
        });
        thread.start();
        thread.join();
        if (error[0] != null) throw error[0];
        return answer[0];
    }

    /** {@link #pageCall}, then the main looper runs what the call posted. */
    public static void page(DWebView web, String method, Object data) throws Exception {
        pageCall(web, method, data);
        ShadowLooper.idleMainLooper();
    }
}
