/*
 * Drives the demo MainActivity under Robolectric the way a player would, pressing its buttons and
 * checking what the SDK puts on screen, on the clipboard, into started intents and at the test
 * server. Each test gets a freshly set-up activity and runs under the cleanSdk rule. Tests that
 * need a user call login first, which stores the uid the gift codes are built from. Jump links are
 * decoded from their raw query, web pages opened by the demo or by other pages are built from
 * their intents, and page calls into the SDK go through Demo.page against a DWebView.
 */
package com.xl.sdk;

import static com.xl.test.Demo.click;
import static com.xl.test.Demo.dialogView;
import static com.xl.test.Demo.floatView;
import static com.xl.test.Demo.installBoxApp;
import static com.xl.test.Demo.page;
import static com.xl.test.Demo.sdkView;
import static com.xl.test.Demo.see;
import static com.xl.test.Demo.shown;
import static com.xl.test.Demo.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sdk.main.R;
import com.xl.sdklibrary.ui.activity.WebActivity;
import com.xl.sdklibrary.ui.dialog.DownloadDialog;
import com.xl.sdklibrary.ui.dialog.FloatDialog;
import com.xl.sdklibrary.ui.dialog.FullScreenWebDialog;
import com.xl.sdklibrary.ui.view.web.DWebView;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.UserInfoJsonUtils;
import com.xl.test.Demo;
import com.xl.test.Screen;
import com.xl.test.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 14, 16-19 as a player drives them from the demo's buttons: box-app jumps, gift codes, the H5
 * page, page calls into the SDK, permission interception.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoButtonJobsTest {

    /**
     * Kept so the box-app test can pause and resume this same activity after each install.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    /**
     * Set by login; the gift codes on the test server end with it, as in XLNEW followed by the
     * uid.
     */
    private String uid;

    /**
     * JUnit requires rule fields to be public; this rule comes from Demo.cleanSdk and wraps every
     * test in the class.
     */
    @Rule
    public final TestRule cleanSdk = Demo.cleanSdk();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its buttons can be
        // clicked at once.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
    }

    // ------------------------------------------------------------ job 14: box-app jumps

    @Test
    public void jumpButtons_withoutBoxAppOfferDownload_withItOpenTheBoxAppAtTheJump() throws Exception {
        // Logging in first matters because the jump data later carries the user's app token.
        login();
        click(activity, R.layout.sh_show_flash_activity); // 用户安全
        // The dialog depends on the server's /checkApp answer, so the test waits for it instead of
        // asserting right after the click.
        TestServer.waitFor("download dialog", () -> shown(DownloadDialog.class) != null);
        DownloadDialog download = shown(DownloadDialog.class);
        assertTrue(Screen.shows("版本:1.0.0")); // the server's /checkApp version
        dialogView(download, "xl_sdk_cancel_download").performClick();
        assertFalse(download.isShowing());

        // back from installing an older box app than the server offers: the dialog keeps waiting
        click(activity, R.layout.sh_regist_item); // 充值记录
        TestServer.waitFor("download dialog", () -> shown(DownloadDialog.class) != null);
        download = shown(DownloadDialog.class);
        // Version 0 is below what the server offers, so the following resume keeps the dialog
        // open; version 1 meets it, and the next resume dismisses it. The check happens on resume,
        // which is why each install is followed by a pause and a resume.
        installBoxApp(0);
        main.pause().resume();
        assertTrue(download.isShowing());
        installBoxApp(1);
        main.pause().resume();
        assertFalse(download.isShowing());

        // Buttons and expected jump types pair by index. The first button must send type 6 and the
        // last must send type 1, and the last is the only one whose jump data carries a url.
        int[] buttons = {R.layout.sh_show_flash_activity, R.layout.sh_regist_item, R.layout.sh_underage_dialog,
                R.layout.sh_regist_phone_dialog, R.layout.sh_underage_item};
        int[] types = {6, 5, 3, 4, 1};
        String appToken = UserInfoJsonUtils.getInstance().getUserVo().getApp_token();
        assertFalse(appToken.isEmpty());
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            // Each pass takes the intent its own click started; getNextStartedActivity removes
            // that intent from the queue, so a later pass cannot read a stale one.
            Intent jump = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, jump.getAction());
            assertEquals(ConstantUtils.boxAppName, jump.getPackage());
            Uri uri = jump.getData();
            // Compares only the scheme, host and path; the query is checked piece by piece below.
            assertEquals("why://com.xl/sdk_jump", uri.getScheme() + "://" + uri.getHost() + uri.getPath());
            // The type travels twice, once as a plain query value and once inside the Base64 JSON,
            // and the two must agree.
            assertEquals(String.valueOf(types[i]), uri.getQueryParameter("type"));
            JSONObject data = new JSONObject(base64(rawQuery(uri, "jumpData")));
            assertEquals(types[i], data.getInt("type"));
            assertEquals(i == 4 ? "https://www.baidu.com" : "", data.optString("url"));
            // the box app learns the game and the user's app token
            JSONObject bean = new JSONObject(base64(rawQuery(uri, "tansBean")));
            assertEquals(activity.getPackageName(), bean.getString("gamePackageName"));
            assertEquals(appToken, bean.getString("appToken"));
        }
        // With the box app installed, none of the five buttons brings the download dialog back.
        assertNull(shown(DownloadDialog.class));
    }

    // ------------------------------------------------------------ job 16: gift codes

    @Test
    public void giftButton_listsTheUsersCodes_copyPutsOneOnClipboard_noGiftsOrNoLoginToast() {
        login();
        click(activity, R.layout.sh_user_center_band_phone_dialog);
        see("XLNEW" + uid);
        View window = sdkView(activity.getWindow().getDecorView(), "xl_sdk_rl_gift_code_root");
        RecyclerView list = (RecyclerView) sdkView(window, "xl_sdk_rv_gift_code");
        // Row 1 is the second child. Its copy button must put XLDAY plus the uid on the clipboard,
        // so the row order from the server matters.
        sdkView(list.getChildAt(1), "xl_sdk_tv_gift_copy").performClick();
        see("礼包码已复制");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("XLDAY" + uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        sdkView(window, "xl_sdk_iv_close").performClick();
        // After closing, the code text no longer appears anywhere on screen.
        assertFalse(Screen.shows("XLNEW" + uid));

        // two taps before the list arrives open one window, which its close button closes
        click(activity, R.layout.sh_user_center_band_phone_dialog);
        click(activity, R.layout.sh_user_center_band_phone_dialog);
        see("XLNEW" + uid);
        // A one-second wall-clock deadline. Waiting for it only lets the answer to the second tap
        // arrive, so any second window would be on screen before the close below.
        long answered = System.currentTimeMillis() + 1000;
        TestServer.waitFor("the second answer", () -> System.currentTimeMillis() > answered);
        sdkView(activity.getWindow().getDecorView(), "xl_sdk_iv_close").performClick();
        assertFalse(Screen.shows("XLNEW" + uid));

        // With the user's gifts cleared on the server, the same button shows the empty-list
        // message.
        TestServer.store().clearGifts(uid);
        click(activity, R.layout.sh_user_center_band_phone_dialog);
        see("您还没有任何礼包！");

        click(activity, R.layout.sh_user_center); // init again: logged out
        click(activity, R.layout.sh_user_center_band_phone_dialog);
        see("请先登录");
    }

    // ------------------------------------------------------------ jobs 17 + 18: H5 page, a page opening another

    @Test
    public void openH5_needsUrl_thenWebActivityLoadsIt_pageOpensAnotherWithTitle_closeFinishes() throws Exception {
        // With the url field still empty, the button only shows a toast and starts nothing.
        click(activity, R.layout.sh_update_warn_dialog);
        see("请先输入h5链接");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Points the H5 field at the test server's page, so the loaded url can be compared
        // exactly.
        String url = TestServer.ensureStarted().baseUrl() + "page/h5";
        ((EditText) activity.findViewById(R.layout.sh_user_gift)).setText(url);
        click(activity, R.layout.sh_update_warn_dialog);
        // Consumes the started intent and builds the WebActivity from it, because Robolectric does
        // not launch started activities by itself.
        WebActivity web = startedWebActivity(activity);
        DWebView page = (DWebView) sdkView(web.getWindow().getDecorView(), "xl_sdk_activity_web");
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // A page opened from the demo button shows an empty title bar.
        assertEquals("", ((TextView) sdkView(web.getWindow().getDecorView(), "xl_sdk_tv_title")).getText().toString());

        // the page opens another page with its title
        page(page, "openWeb", new JSONObject().put("url", url + "2").put("title", "活动详情"));
        // The second WebActivity is started by the first one, so its intent is read from the first
        // activity's queue.
        WebActivity second = startedWebActivity(web);
        assertEquals(url + "2", shadowOf((DWebView) sdkView(second.getWindow().getDecorView(), "xl_sdk_activity_web")).getLastLoadedUrl());
        assertTrue(Screen.shows("活动详情"));
        // Closing the second page finishes only that page; the page that opened it stays.
        sdkView(second.getWindow().getDecorView(), "xl_sdk_iv_close").performClick();
        assertTrue(second.isFinishing());
        assertFalse(web.isFinishing());
    }

    // ------------------------------------------------------------ job 18: coupon page keeps itself open, panel page stacks another

    @Test
    public void pages_cancelCouponAutoClose_andStackAPageInTheFloatPanel_closingItUnstacks() throws Exception {
        login();
        // The coupon page is the first post-login popup and appears once the server has answered.
        TestServer.waitFor("coupon page", () -> shown(FullScreenWebDialog.class) != null);
        FullScreenWebDialog coupon = shown(FullScreenWebDialog.class);
        DWebView couponWeb = (DWebView) dialogView(coupon, "xl_sdk_full_web");
        // cancelClose keeps the page open past its automatic close; ten idle seconds on the main
        // looper go beyond the seven-second timer.
        page(couponWeb, "cancelClose", null);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue("kept past the 7 s auto-close", coupon.isShowing());
        page(couponWeb, "closeWeb", null);

        // Tapping the ball opens the float panel, whose welfare page can stack further pages in a
        // cover layer.
        tap(floatView());
        FloatDialog panel = shown(FloatDialog.class);
        DWebView welfare = (DWebView) dialogView(panel, "xl_sdk_welfare_web");
        ViewGroup layers = (ViewGroup) dialogView(panel, "xl_sdk_welfare_cover_web");
        page(welfare, "addWeb", new JSONObject().put("url", "")); // no address: nothing stacks
        assertEquals(View.GONE, layers.getVisibility());

        String url = TestServer.ensureStarted().baseUrl() + "page/detail";
        // A real address makes the layer visible and loads that address in the stacked web view.
        page(welfare, "addWeb", new JSONObject().put("url", url));
        assertEquals(View.VISIBLE, layers.getVisibility());
        DWebView stacked = (DWebView) sdkView(layers, "xl_sdk_cover_web");
        assertEquals(url, shadowOf(stacked).getLastLoadedUrl());

        // closeWeb sent from the stacked page hides only the layer; the panel stays open.
        page(stacked, "closeWeb", null);
        assertEquals(View.GONE, layers.getVisibility());
        assertTrue(panel.isShowing());
    }

    // ------------------------------------------------------------ job 19: permission interception

    @Test
    public void permissionButton_yesHoldsBackThePhoneStateRequest() {
        // The button first asks with an AlertDialog, which getLatestDialog picks up as the most
        // recently shown dialog.
        click(activity, R.layout.sh_user_band_email);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screen.shows("是否进行权限拦截"));
        // Choosing yes shows the toast about requesting the phone-state permission, starts no
        // activity and closes the prompt.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        see("读取手机信息权限未被授予，开始申请权限");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(dialog.isShowing());
    }

    // ------------------------------------------------------------ helpers

    private static WebActivity startedWebActivity(android.app.Activity from) {
        // Fails at once if the click started anything other than WebActivity, then runs the real
        // activity with that same intent so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /** A query value as sent (Base64 may hold '+', which getQueryParameter turns into a space). */
    private static String rawQuery(Uri uri, String key) {
        // Splits the still-encoded query on &. For example, type=6&jumpData=ab+c gives ab+c for
        // jumpData, where getQueryParameter would give ab c. Matching on the key plus = stops the
        // key from matching a longer key that starts the same way.
        for (String pair : uri.getEncodedQuery().split("&")) {
            if (pair.startsWith(key + "=")) return pair.substring(key.length() + 1);
        }
        // A missing key fails the test and shows the whole uri for context.
        throw new AssertionError("no " + key + " in " + uri);
    }

    private static String base64(String s) {
        // Decodes the Base64 value and reads the bytes as UTF-8 text for JSONObject.
        return new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    private void login() {
        // Keeps only the uid, because this class never needs the account name.
        uid = Demo.login(activity).uid;
    }
}
