/*
 * Plays the game-side jobs through the demo MainActivity under Robolectric: role reports, pay,
 * logout, exit, the float ball and panel, post-login popups, resume checks and toast order. login
 * logs in and then backs out of each post-login popup, so most tests start on a clear screen;
 * loginKeepingPopups leaves the popups up for the popup test. Results are read from the screen,
 * from started intents, from the test server's store and from ConstantUtils statics such as
 * payOrderId and isLogin. Pay tests call createRole first, because paying without a role is
 * refused.
 */
package com.xl.sdk;

import static com.xl.test.Demo.click;
import static com.xl.test.Demo.dialogView;
import static com.xl.test.Demo.floatView;
import static com.xl.test.Demo.page;
import static com.xl.test.Demo.pressBack;
import static com.xl.test.Demo.sdkString;
import static com.xl.test.Demo.sdkView;
import static com.xl.test.Demo.see;
import static com.xl.test.Demo.shown;
import static com.xl.test.Demo.tap;
import static com.xl.test.Demo.viewOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sdk.main.R;
import com.xl.sdklibrary.QuaveDorConfig;
import com.xl.sdklibrary.ui.dialog.ExitGameDialog;
import com.xl.sdklibrary.ui.dialog.FloatDialog;
import com.xl.sdklibrary.ui.dialog.FullScreenWebDialog;
import com.xl.sdklibrary.ui.dialog.HistoryLoginDialog;
import com.xl.sdklibrary.ui.dialog.ImageDialog;
import com.xl.sdklibrary.ui.dialog.LoadWebDialog;
import com.xl.sdklibrary.ui.dialog.LogoutGameDialog;
import com.xl.sdklibrary.ui.dialog.PayLoadingDialog;
import com.xl.sdklibrary.ui.dialog.PayWebDialog;
import com.xl.sdklibrary.ui.dialog.TextDialog;
import com.xl.sdklibrary.ui.view.web.DWebView;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.test.Demo;
import com.xl.test.Screen;
import com.xl.test.TestServer;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The game-side jobs as a player drives them from the demo's buttons after logging in: role report,
 * pay, logout, exit, float ball and panel, post-login popups, resume checks and toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoGameJobsTest {

    /**
     * Kept for the lifecycle calls the resume test makes on this same activity.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private String uid;
    /**
     * Set by loginKeepingPopups; the logout test expects this account in the history-login dialog.
     */
    private String account;

    @Rule
    public final TestRule cleanSdk = Demo.cleanSdk();

    @Before
    public void setUp() {
        // A new activity for each test, already resumed by setup().
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
    }

    // ------------------------------------------------------------ job 6: role report

    @Test
    public void roleReport_createThenUpgrade_missingFieldToasts_lastRoleRestoredOnReopen() throws Exception {
        login();
        RoleUpdateActivity role = openRoleScreen();
        // With an empty role name the SDK must show a toast and send nothing, so the server holds
        // no role for this uid.
        fillRole(role, "", "r1", "100", "9", "s1", "一区");
        click(role, R.layout.sh_user_band_phone);
        see("请输入角色名~");
        assertNull(TestServer.store().lastRole(uid));

        fillRole(role, "战神", "r1", "100", "9", "s1", "一区");
        click(role, R.layout.sh_user_band_phone);
        see("创建角色成功");
        // A creation is stored with type 1 and the level and power that were typed, 9 and 100.
        assertRole("1", "9", "100");

        // The upgrade button reports type 2 with level 10 and power 110, one level and ten power
        // above the created role.
        click(role, R.layout.sh_user_center_band_email_dialog);
        see("角色升级成功");
        assertRole("2", "10", "110");

        // This button closes the role screen; createRole uses it the same way.
        click(role, R.layout.kyzh_item_payhistory);
        assertTrue(role.isFinishing());

        // Reopening fills the form from the last role, including the upgraded level 10 rather than
        // the 9 typed at creation.
        RoleUpdateActivity again = openRoleScreen();
        assertEquals("战神", text(again, com.quavedor.demo.R.id.xl_et_input_user_name));
        assertEquals("10", text(again, R.layout.sh_user_privacy_policy_dialog));
        see("创建角色成功"); // the restored role is reported again as a creation
        // The re-report is checked in the server's stored JSON text, where type 1 appears as a
        // number.
        TestServer.waitFor("re-report", () -> TestServer.store().lastRole(uid).contains("\"type\":1"));
    }

    // ------------------------------------------------------------ job 7: pay

    @Test
    public void pay_needsRole_thenOpensPayPageWithOrder_successOnlyOncePaidAtServer() throws Exception {
        login();
        amount("6");
        // Paying with no role only shows a toast, and no pay page opens.
        click(activity, R.layout.kyzh_spinner_code);
        see("请先创建角色");
        assertNull(shown(PayWebDialog.class));

        createRole();
        click(activity, R.layout.kyzh_spinner_code);
        TestServer.waitFor("pay page", () -> shown(PayWebDialog.class) != null);
        // The order id is a ConstantUtils static, read only after the pay page shows, once the
        // order has been placed.
        String oid = ConstantUtils.payOrderId;
        Map<String, Object> order = TestServer.store().order(oid);
        assertEquals("6", order.get("money"));
        assertEquals(uid, order.get("uid"));

        DWebView web = (DWebView) dialogView(shown(PayWebDialog.class), "xl_sdk_pay_web");
        assertEquals(TestServer.ensureStarted().baseUrl() + "page/pay", shadowOf(web).getLastLoadedUrl());
        // After this page call the SDK evaluates JavaScript that carries the order id.
        page(web, "_dsb.dsinit", null); // the page is ready: the SDK hands it the order id
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains(oid));

        // The server reports unpaid until markOrderPaid is called. The paid check keeps its
        // leading space so that the word unpaid cannot pass it.
        assertTrue(pageChecksOrder(oid).contains("unpaid"));
        TestServer.markOrderPaid(oid);
        assertTrue(pageChecksOrder(oid).contains(" paid"));
        // The page reports success with code 0, then closes itself with closeWeb.
        page(web, "payResult", new JSONObject().put("code", 0).put("order_id", oid).put("msg", "ok"));
        page(web, "closeWeb", null);
        assertNull(shown(PayWebDialog.class));
    }

    @Test
    public void pay_pageClosedByHand_nextPayOpensAFreshPageWithTheNewOrder() throws Exception {
        login();
        createRole();
        amount("6");
        click(activity, R.layout.kyzh_spinner_code);
        TestServer.waitFor("pay page", () -> shown(PayWebDialog.class) != null);
        PayWebDialog first = shown(PayWebDialog.class);
        String firstOid = ConstantUtils.payOrderId;
        // Closing by hand dismisses the first page without any pay result.
        tap(dialogView(first, "xl_sdk_close_pay_web"));
        assertFalse(first.isShowing());

        amount("12");
        click(activity, R.layout.kyzh_spinner_code);
        TestServer.waitFor("pay page again", () -> shown(PayWebDialog.class) != null);
        String oid = ConstantUtils.payOrderId;
        // A new order is placed instead of reusing the old one, and the server records its amount
        // of 12.
        assertFalse(oid.equals(firstOid));
        assertEquals("12", TestServer.store().order(oid).get("money"));
        DWebView web = (DWebView) dialogView(shown(PayWebDialog.class), "xl_sdk_pay_web");
        page(web, "_dsb.dsinit", null);
        // The fresh page must receive the new order id, not the first one.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains(oid));
    }

    // ------------------------------------------------------------ job 8: logout

    @Test
    public void logout_onlyWhenLoggedIn_cancelKeepsPlayer_confirmLogsOutAndDemoLogsInAgain() {
        // Before login the button shows no dialog.
        click(activity, R.layout.kyzh_round_view);
        assertNull("nobody to log out", shown(LogoutGameDialog.class));
        login();
        click(activity, R.layout.kyzh_round_view);
        assertTrue(Screen.shows("确定要退出当前账号吗？"));
        // Cancel leaves the player logged in, which the float ball still showing confirms.
        tap(dialogView(shown(LogoutGameDialog.class), "xl_sdk_tv_cancel_logout"));
        assertNull(shown(LogoutGameDialog.class));
        assertNotNull(floatView());

        click(activity, R.layout.kyzh_round_view);
        tap(dialogView(shown(LogoutGameDialog.class), "xl_sdk_tv_commit_logout"));
        // Confirming clears the static login flag and removes the ball. The demo then logs in
        // again, so the history-login dialog lists the same account.
        assertFalse(ConstantUtils.isLogin);
        assertNull("float ball gone", floatView());
        TestServer.waitFor("login again", () -> shown(HistoryLoginDialog.class) != null);
        assertTrue(Screen.shows(account));
    }

    // ------------------------------------------------------------ job 9: exit

    @Test
    public void exit_backShowsServerBanners_cancelStays_confirmExitsTheGame() {
        login();
        // Back asks the SDK to exit; the dialog appears only after the server's banner data
        // arrives.
        pressBack(activity);
        TestServer.waitFor("exit dialog", () -> shown(ExitGameDialog.class) != null);
        tap(dialogView(shown(ExitGameDialog.class), "xl_sdk_tv_cancel_exit"));
        assertNull(shown(ExitGameDialog.class));
        assertFalse(activity.isFinishing());

        pressBack(activity);
        TestServer.waitFor("exit dialog", () -> shown(ExitGameDialog.class) != null);
        ExitGameDialog exit = shown(ExitGameDialog.class);
        RecyclerView banners = (RecyclerView) dialogView(exit, "xl_sdk_rv_exit_active");
        // The server sends one banner, and its image finishes loading later.
        assertEquals(1, banners.getAdapter().getItemCount());
        ImageView banner = (ImageView) sdkView(banners.getChildAt(0), "xl_sdk_exit_image");
        TestServer.waitFor("banner image", () -> banner.getDrawable() != null);

        // exitGame ends with System.exit(0): catch it instead of letting it end the test JVM
        SecurityManager old = System.getSecurityManager();
        // An array, so the anonymous SecurityManager can write into it; -1 means no exit was
        // attempted.
        int[] exitStatus = {-1};
        try {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    exitStatus[0] = status;
                    // Throwing stops System.exit from ending the JVM that runs the tests.
                    throw new SecurityException("exit " + status);
                }
            });
        } catch (UnsupportedOperationException e) {
            // Where setSecurityManager is refused, the test is skipped rather than failed.
            Assume.assumeNoException("this JDK cannot catch System.exit", e);
        }
        try {
            dialogView(exit, "xl_sdk_tv_commit_exit").performClick();
        } catch (SecurityException expected) {
            // the game's exit, caught
        } finally {
            // Restores the previous manager even if the click throws something else.
            System.setSecurityManager(old);
        }
        // The dialog must exit with status 0, finish the activity and kill the process;
        // ShadowProcess records the kill instead of performing it.
        assertEquals(0, exitStatus[0]);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // ------------------------------------------------------------ job 11: float ball and panel

    @Test
    public void floatBall_showsBubble_opensPanelWithWebTabs_hidesAndShowsAgain() {
        login();
        TestServer.waitFor("bubble", () -> Screen.shows("福利活动进行中"));
        tap(floatView());
        FloatDialog panel = shown(FloatDialog.class);
        assertNotNull(panel);
        // The ball hides while the panel is open and comes back only after the panel closes.
        assertNull("ball hidden while the panel shows", floatView());
        String base = TestServer.ensureStarted().baseUrl();
        // The panel opens on the welfare tab. Each tab shows its own web view, which loads its own
        // page under the test server's base url.
        assertEquals(View.VISIBLE, dialogView(panel, "xl_sdk_home_welfare").getVisibility());
        assertEquals(base + "page/welfare", shadowOf((DWebView) dialogView(panel, "xl_sdk_welfare_web")).getLastLoadedUrl());
        // Switching tabs hides the previous section; for example, welfare goes GONE when money
        // card opens.
        tap(dialogView(panel, "xl_sdk_tab_money_card"));
        assertEquals(View.VISIBLE, dialogView(panel, "xl_sdk_home_money_card").getVisibility());
        assertEquals(View.GONE, dialogView(panel, "xl_sdk_home_welfare").getVisibility());
        assertEquals(base + "page/moneycard", shadowOf((DWebView) dialogView(panel, "xl_sdk_money_card_web")).getLastLoadedUrl());
        tap(dialogView(panel, "xl_sdk_tab_mine"));
        assertEquals(View.VISIBLE, dialogView(panel, "xl_sdk_home_mine").getVisibility());
        assertEquals(base + "page/mine", shadowOf((DWebView) dialogView(panel, "xl_sdk_mine_web")).getLastLoadedUrl());

        tap(dialogView(panel, "xl_sdk_close_home_web_dialog"));
        assertFalse(panel.isShowing());
        // The ball comes back through the main looper after the close, so 300 ms of idling must
        // pass first.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNotNull("ball back after the panel closes", floatView());

        QuaveDorConfig.hiddenFloatView();
        // Hiding is checked only after pending main-thread work has run.
        ShadowLooper.idleMainLooper();
        assertNull(floatView());
        // Showing takes effect without any idling.
        QuaveDorConfig.showFloatView(activity);
        assertNotNull(floatView());
    }

    // ------------------------------------------------------------ job 12: post-login popups

    @Test
    public void popups_couponPageFirst_thenTextThenImage_eachDismissalAdvances() throws Exception {
        // The popups are left up so this test can close them one at a time.
        loginKeepingPopups();
        TestServer.waitFor("coupon page", () -> shown(FullScreenWebDialog.class) != null);
        assertNull(shown(TextDialog.class));
        FullScreenWebDialog coupon = shown(FullScreenWebDialog.class);
        DWebView web = (DWebView) dialogView(coupon, "xl_sdk_full_web");
        // The first popup is the coupon page from the test server, while the text popup waits
        // behind it.
        assertEquals(TestServer.ensureStarted().baseUrl() + "page/coupon", shadowOf(web).getLastLoadedUrl());

        page(web, "closeWeb", null);
        assertFalse(coupon.isShowing());
        // Closing the coupon page brings up the text popup, while the image popup still waits.
        assertNotNull(shown(TextDialog.class));
        assertTrue(Screen.shows("欢迎来到游戏, 祝您游戏愉快!"));
        assertNull(shown(ImageDialog.class));
        // the closed coupon page's 7-second auto-close does not close the popup after it
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertNotNull(shown(TextDialog.class));

        // Dismissing the text popup moves on to the image popup, whose picture loads from the
        // server.
        tap(dialogView(shown(TextDialog.class), "xl_sdk_tv_know"));
        ImageDialog image = shown(ImageDialog.class);
        assertNotNull(image);
        ImageView picture = (ImageView) dialogView(image, "xl_sdk_iv_image_dialog");
        TestServer.waitFor("popup image", () -> picture.getDrawable() != null);
        tap(dialogView(image, "xl_sdk_iv_image_dialog_close"));
        assertNull(shown(ImageDialog.class));
    }

    // ------------------------------------------------------------ job 20: lifecycle and resume checks

    @Test
    public void resume_afterPayAppJump_asksPagesToCheckOrder_answerKeepsPayPage_silenceFailsAfterSevenSeconds() throws Exception {
        login();
        createRole();
        amount("6");
        click(activity, R.layout.kyzh_spinner_code);
        TestServer.waitFor("pay page", () -> shown(PayWebDialog.class) != null);
        DWebView web = (DWebView) dialogView(shown(PayWebDialog.class), "xl_sdk_pay_web");
        page(web, "_dsb.dsinit", null);
        // sdkString reads the SDK's own string for the pay error, which is shown when the check
        // gets no answer.
        String payError = sdkString("xl_sdk_pay_error_tips");

        // The true case runs first because it leaves the pay page open for the silent pass, which
        // ends with the pay page closed.
        for (boolean pageAnswers : new boolean[]{true, false}) {
            String jump = TestServer.ensureStarted().baseUrl() + "page/payapp";
            // jumpPay opens the pay-app page in a LoadWebDialog over the pay page.
            page(web, "jumpPay", new JSONObject().put("url", jump));
            LoadWebDialog loading = shown(LoadWebDialog.class);
            assertEquals(jump, shadowOf((DWebView) dialogView(loading, "xl_sdk_load_web")).getLastLoadedUrl());

            // Stopping and restarting mimics leaving for the pay app and coming back, which makes
            // the SDK ask the pay page, through JavaScript, to check its order.
            main.pause().stop(); // the player is in the pay app, then comes back
            main.restart().start().resume();
            ShadowLooper.idleMainLooper();
            assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("resumeCheckOrder"));
            // The loading dialog stays up until an answer arrives or the timeout runs out.
            assertTrue(loading.isShowing());
            if (pageAnswers) {
                // An answer with code 0 closes the loading dialog at once.
                page(web, "payResult", new JSONObject().put("code", 0).put("order_id", ConstantUtils.payOrderId));
                assertFalse(loading.isShowing());
            }
            // Seven idle seconds reach the timeout. With no answer, the SDK closes the loading
            // dialog, drops the pay page and shows the pay error; after an answer, the pay page
            // stays and no error shows.
            ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
            assertFalse(loading.isShowing());
            assertEquals(pageAnswers, shown(PayWebDialog.class) != null);
            assertEquals(!pageAnswers, Screen.shows(payError));
        }
    }

    // ------------------------------------------------------------ job 21: toasts

    @Test
    public void toasts_plainThenPayToastWithIcon_eachInTurn() {
        login();
        createRole();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the login and role toasts run out
        click(activity, R.layout.kyzh_spinner_code); // no amount
        assertTrue(Screen.shows("请先输入充值金额~"));
        amount("0");
        click(activity, R.layout.kyzh_spinner_code); // the server refuses a zero amount
        // The refusal has arrived once the loading dialog is gone.
        TestServer.waitFor("order refused", () -> shown(PayLoadingDialog.class) == null);
        String payFail = sdkString("xl_sdk_pay_fail_tips") + "(金额错误)";
        // Toasts queue: the no-amount toast is still up, so the failure toast waits its turn. Two
        // more seconds bring it up, and by then the first toast is gone.
        assertFalse("waits its turn", Screen.shows(payFail));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(Screen.shows(payFail));
        assertFalse(Screen.shows("请先输入充值金额~"));
        // The pay toast is the variant that shows an icon.
        assertEquals(View.VISIBLE, viewOnScreen("xl_sdk_iv_pay_toast_icon").getVisibility());
    }

    // ------------------------------------------------------------ helpers

    private static String text(android.app.Activity screen, int demoId) {
        // Reads the text of an EditText on the given screen by id.
        return ((EditText) screen.findViewById(demoId)).getText().toString();
    }

    /**
     * Types the amount into the demo's money field.
     */
    private void amount(String money) {
        ((EditText) activity.findViewById(R.layout.kyzh_dialog_guest_login_view)).setText(money);
    }

    private void loginKeepingPopups() {
        // Stores the account and uid but leaves the post-login popups on screen.
        Demo.Player player = Demo.login(activity);
        account = player.account;
        uid = player.uid;
    }

    /** Logs in and closes the post-login popups with Back, up to the last (the image), as a player does before playing. */
    private void login() {
        loginKeepingPopups();
        // Closes popups in the order they appear and stops after the image popup, the last one.
        // Idling after each Back lets the next popup be posted before the loop looks for it.
        while (true) {
            TestServer.waitFor("popup", () -> popup() != null);
            Dialog popup = popup();
            popup.onBackPressed();
            ShadowLooper.idleMainLooper();
            if (popup instanceof ImageDialog) return;
        }
    }

    /**
     * Returns the first popup that is showing, checked in the order coupon page, text, image, or
     * null when none shows.
     */
    private static Dialog popup() {
        for (Class<? extends Dialog> type : java.util.Arrays.asList(FullScreenWebDialog.class, TextDialog.class, ImageDialog.class)) {
            if (shown(type) != null) return shown(type);
        }
        return null;
    }

    private RoleUpdateActivity openRoleScreen() {
        // The role button starts RoleUpdateActivity. The intent is checked and the activity is run
        // by hand, because Robolectric does not launch it.
        click(activity, R.layout.kyzh_titleview);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoleUpdateActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RoleUpdateActivity.class, intent).setup().get();
    }

    /**
     * Fills the six role fields in this order: name, id, power, level, server id and server name.
     */
    private static void fillRole(RoleUpdateActivity role, String name, String id, String power, String level, String server, String serverName) {
        ((EditText) role.findViewById(com.quavedor.demo.R.id.xl_et_input_user_name)).setText(name);
        ((EditText) role.findViewById(com.quavedor.demo.R.id.xl_et_input_user_id)).setText(id);
        ((EditText) role.findViewById(R.layout.sh_user_unbind_email)).setText(power);
        ((EditText) role.findViewById(R.layout.sh_user_privacy_policy_dialog)).setText(level);
        ((EditText) role.findViewById(R.layout.sh_ysdk_login)).setText(server);
        ((EditText) role.findViewById(R.layout.sh_ysdk_switch_account)).setText(serverName);
    }

    private void createRole() {
        RoleUpdateActivity role = openRoleScreen();
        fillRole(role, "战神", "r1", "100", "9", "s1", "一区");
        click(role, R.layout.sh_user_band_phone);
        // Waits until the server holds the role before closing the screen, so pay tests start with
        // a role on record.
        TestServer.waitFor("role reported", () -> TestServer.store().lastRole(uid) != null);
        click(role, R.layout.kyzh_item_payhistory);
    }

    private void assertRole(String type, String level, String power) throws Exception {
        JSONObject role = new JSONObject(TestServer.store().lastRole(uid));
        assertEquals(type, role.getString("type"));
        // charid is r1 because every fillRole call in this class passes r1.
        assertEquals("r1", role.getString("charid"));
        assertEquals(level, role.getString("level"));
        assertEquals(power, role.getString("power"));
    }

    /** What the pay page learns when it asks the server about its order. */
    private static String pageChecksOrder(String oid) throws Exception {
        // Asks the test server's pay page about the order, as the page itself would, and returns
        // the whole reply as UTF-8; try-with-resources closes the stream.
        try (InputStream in = new URL(TestServer.ensureStarted().baseUrl() + "page/pay?oid=" + oid).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
