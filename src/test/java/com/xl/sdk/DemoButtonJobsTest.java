package com.xl.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sdk.main.R;
import com.xl.sdklibrary.Manager.CustomToastManager;
import com.xl.sdklibrary.Manager.DialogManager;
import com.xl.sdklibrary.ui.activity.WebActivity;
import com.xl.sdklibrary.ui.dialog.DownloadDialog;
import com.xl.sdklibrary.ui.dialog.FloatDialog;
import com.xl.sdklibrary.ui.dialog.FullScreenWebDialog;
import com.xl.sdklibrary.ui.dialog.LoginDialog;
import com.xl.sdklibrary.ui.view.FloatView;
import com.xl.sdklibrary.ui.view.web.DWebView;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.UserInfoJsonUtils;
import com.xl.test.Screen;
import com.xl.test.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 14, 16-19 as a player drives them from the demo's buttons: box-app jumps, gift codes, the H5
 * page, page calls into the SDK, permission interception.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoButtonJobsTest {

    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private String uid;

    @Before
    public void setUp() throws Exception {
        TestServer.ensureStarted();
        // Robolectric makes a new window manager per test; the SDK's toast queue keeps the one it met first
        Field toasts = CustomToastManager.class.getDeclaredField("instance");
        toasts.setAccessible(true);
        toasts.set(null, null);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        // popups an earlier test's login queued: closed in turn, as their close buttons do
        for (int i = 0; i < 5; i++) DialogManager.getInstance().dismissDialog();
    }

    @After
    public void tearDown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) d.dismiss();
        }
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS); // lets queued toasts run out
    }

    // ------------------------------------------------------------ job 14: box-app jumps

    @Test
    public void jumpButtons_withoutBoxAppOfferDownload_withItOpenTheBoxAppAtTheJump() throws Exception {
        login();
        click(R.layout.sh_show_flash_activity); // 用户安全
        TestServer.waitFor("download dialog", () -> shown(DownloadDialog.class) != null);
        DownloadDialog download = shown(DownloadDialog.class);
        assertTrue(Screen.shows("版本:1.0.0")); // the server's /checkApp version
        dialogView(download, "xl_sdk_cancel_download").performClick();
        assertFalse(download.isShowing());

        // back from installing an older box app than the server offers: the dialog keeps waiting
        click(R.layout.sh_regist_item); // 充值记录
        TestServer.waitFor("download dialog", () -> shown(DownloadDialog.class) != null);
        download = shown(DownloadDialog.class);
        installBoxApp(0);
        main.pause().resume();
        assertTrue(download.isShowing());
        installBoxApp(1);
        main.pause().resume();
        assertFalse(download.isShowing());

        int[] buttons = {R.layout.sh_show_flash_activity, R.layout.sh_regist_item, R.layout.sh_underage_dialog,
                R.layout.sh_regist_phone_dialog, R.layout.sh_underage_item};
        int[] types = {6, 5, 3, 4, 1};
        String appToken = UserInfoJsonUtils.getInstance().getUserVo().getApp_token();
        assertFalse(appToken.isEmpty());
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            Intent jump = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, jump.getAction());
            assertEquals(ConstantUtils.boxAppName, jump.getPackage());
            Uri uri = jump.getData();
            assertEquals("why://com.xl/sdk_jump", uri.getScheme() + "://" + uri.getHost() + uri.getPath());
            assertEquals(String.valueOf(types[i]), uri.getQueryParameter("type"));
            JSONObject data = new JSONObject(base64(rawQuery(uri, "jumpData")));
            assertEquals(types[i], data.getInt("type"));
            assertEquals(i == 4 ? "https://www.baidu.com" : "", data.optString("url"));
            // the box app learns the game and the user's app token
            JSONObject bean = new JSONObject(base64(rawQuery(uri, "tansBean")));
            assertEquals(activity.getPackageName(), bean.getString("gamePackageName"));
            assertEquals(appToken, bean.getString("appToken"));
        }
        assertNull(shown(DownloadDialog.class));
    }

    // ------------------------------------------------------------ job 16: gift codes

    @Test
    public void giftButton_listsTheUsersCodes_copyPutsOneOnClipboard_noGiftsOrNoLoginToast() {
        login();
        click(R.layout.sh_user_center_band_phone_dialog);
        see("XLNEW" + uid);
        View window = sdkView(activity.getWindow().getDecorView(), "xl_sdk_rl_gift_code_root");
        RecyclerView list = (RecyclerView) sdkView(window, "xl_sdk_rv_gift_code");
        sdkView(list.getChildAt(1), "xl_sdk_tv_gift_copy").performClick();
        see("礼包码已复制");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("XLDAY" + uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        sdkView(window, "xl_sdk_iv_close").performClick();
        assertFalse(Screen.shows("XLNEW" + uid));

        TestServer.store().clearGifts(uid);
        click(R.layout.sh_user_center_band_phone_dialog);
        see("您还没有任何礼包！");

        click(R.layout.sh_user_center); // init again: logged out
        click(R.layout.sh_user_center_band_phone_dialog);
        see("请先登录");
    }

    // ------------------------------------------------------------ jobs 17 + 18: H5 page, a page opening another

    @Test
    public void openH5_needsUrl_thenWebActivityLoadsIt_pageOpensAnotherWithTitle_closeFinishes() throws Exception {
        click(R.layout.sh_update_warn_dialog);
        see("请先输入h5链接");
        assertNull(shadowOf(activity).getNextStartedActivity());

        String url = TestServer.ensureStarted().baseUrl() + "page/h5";
        ((EditText) activity.findViewById(R.layout.sh_user_gift)).setText(url);
        click(R.layout.sh_update_warn_dialog);
        WebActivity web = startedWebActivity(activity);
        DWebView page = (DWebView) sdkView(web.getWindow().getDecorView(), "xl_sdk_activity_web");
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals("", ((TextView) sdkView(web.getWindow().getDecorView(), "xl_sdk_tv_title")).getText().toString());

        // the page opens another page with its title
        page(page, "openWeb", new JSONObject().put("url", url + "2").put("title", "活动详情"));
        WebActivity second = startedWebActivity(web);
        assertEquals(url + "2", shadowOf((DWebView) sdkView(second.getWindow().getDecorView(), "xl_sdk_activity_web")).getLastLoadedUrl());
        assertTrue(Screen.shows("活动详情"));
        sdkView(second.getWindow().getDecorView(), "xl_sdk_iv_close").performClick();
        assertTrue(second.isFinishing());
        assertFalse(web.isFinishing());
    }

    // ------------------------------------------------------------ job 18: coupon page keeps itself open, panel page stacks another

    @Test
    public void pages_cancelCouponAutoClose_andStackAPageInTheFloatPanel_closingItUnstacks() throws Exception {
        login();
        TestServer.waitFor("coupon page", () -> shown(FullScreenWebDialog.class) != null);
        FullScreenWebDialog coupon = shown(FullScreenWebDialog.class);
        DWebView couponWeb = (DWebView) dialogView(coupon, "xl_sdk_full_web");
        page(couponWeb, "cancelClose", null);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue("kept past the 7 s auto-close", coupon.isShowing());
        page(couponWeb, "closeWeb", null);

        floatView().performClick();
        FloatDialog panel = shown(FloatDialog.class);
        DWebView welfare = (DWebView) dialogView(panel, "xl_sdk_welfare_web");
        ViewGroup layers = (ViewGroup) dialogView(panel, "xl_sdk_welfare_cover_web");
        page(welfare, "addWeb", new JSONObject().put("url", "")); // no address: nothing stacks
        assertEquals(View.GONE, layers.getVisibility());

        String url = TestServer.ensureStarted().baseUrl() + "page/detail";
        page(welfare, "addWeb", new JSONObject().put("url", url));
        assertEquals(View.VISIBLE, layers.getVisibility());
        DWebView stacked = (DWebView) sdkView(layers, "xl_sdk_cover_web");
        assertEquals(url, shadowOf(stacked).getLastLoadedUrl());

        page(stacked, "closeWeb", null);
        assertEquals(View.GONE, layers.getVisibility());
        assertTrue(panel.isShowing());
    }

    // ------------------------------------------------------------ job 19: permission interception

    @Test
    public void permissionButton_yesHoldsBackThePhoneStateRequest() {
        click(R.layout.sh_user_band_email);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screen.shows("是否进行权限拦截"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        see("读取手机信息权限未被授予，开始申请权限");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(dialog.isShowing());
    }

    // ------------------------------------------------------------ helpers

    private static WebActivity startedWebActivity(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static FloatView floatView() {
        for (View w : Screen.windows()) {
            if (w instanceof FloatView) return (FloatView) w;
        }
        throw new AssertionError("no float ball");
    }

    private void installBoxApp(int versionCode) {
        PackageInfo box = new PackageInfo();
        box.packageName = ConstantUtils.boxAppName;
        box.versionCode = versionCode;
        box.applicationInfo = new ApplicationInfo();
        box.applicationInfo.packageName = ConstantUtils.boxAppName;
        shadowOf(activity.getPackageManager()).installPackage(box);
    }

    /** A query value as sent (Base64 may hold '+', which getQueryParameter turns into a space). */
    private static String rawQuery(Uri uri, String key) {
        for (String pair : uri.getEncodedQuery().split("&")) {
            if (pair.startsWith(key + "=")) return pair.substring(key.length() + 1);
        }
        throw new AssertionError("no " + key + " in " + uri);
    }

    private static String base64(String s) {
        return new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    private void click(int demoId) {
        assertTrue(activity.findViewById(demoId).performClick());
        ShadowLooper.idleMainLooper();
    }

    private static View sdkView(View root, String name) {
        View v = root.findViewById(ResourceUtils.getInstance().getViewId(name));
        if (v == null) throw new AssertionError("no view " + name);
        return v;
    }

    private static View dialogView(Dialog d, String name) {
        return sdkView(d.getWindow().getDecorView(), name);
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) return type.cast(d);
        }
        return null;
    }

    /** Waits, moving the clock so queued toasts take their turn, until a window shows text. */
    private static void see(String text) {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (Screen.shows(text)) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("never shown: " + text + " — on screen: " + Screen.texts());
    }

    /** Init, then account login with an account the server holds (protocol agreed), all by the demo's buttons. */
    private void login() {
        String account = "gamer" + System.nanoTime() % 100000000L;
        uid = TestServer.store().addAccount(account, "secret123", true);
        click(R.layout.sh_user_center);
        see("初始化成功");
        click(R.layout.kyzh_loading_view);
        TestServer.waitFor("login dialog", () -> shown(LoginDialog.class) != null);
        LoginDialog dialog = shown(LoginDialog.class);
        dialogView(dialog, "xl_sdk_ll_account_login").performClick();
        ((EditText) dialogView(dialog, "xl_sdk_et_input_account")).setText(account);
        ((EditText) dialogView(dialog, "xl_sdk_et_input_password")).setText("secret123");
        View box = dialogView(dialog, "xl_sdk_iv_protocol_checkbox");
        if (!box.isSelected()) box.performClick();
        dialogView(dialog, "xl_sdk_account_tv_enter_game").performClick();
        see("登录成功");
    }

    /** A page's call into the SDK: the bridge object DWebView registers, called off the main thread as the JavaBridge thread does. */
    private static void page(DWebView web, String method, Object data) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        String args = new JSONObject().put("data", data == null ? JSONObject.NULL : data).toString();
        Exception[] error = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                call.invoke(bridge, method, args);
            } catch (Exception e) {
                error[0] = e;
            }
        });
        thread.start();
        thread.join();
        if (error[0] != null) throw error[0];
        ShadowLooper.idleMainLooper();
    }
}
