/*
 * Drives SDK init and each login way end to end: every test builds a fresh Robolectric activity,
 * calls a QuaveDorConfig entry point with an EventRecorder as listener, then polls with
 * TestServer.waitFor until the recorder, the latest dialog or the server store shows the outcome.
 * Views are reached by resource name through Demo.type and Demo.tap. Login tests start from
 * openLoginDialog, which opens the login dialog and ticks the protocol box, so later taps run with
 * ConstantUtils.protocolSelected set. Static login flags are reset before each test, and server
 * failure switches are turned off in a finally block so they do not reach later tests.
 */
package com.xl.sdklibrary.Manager;

import static com.xl.test.Demo.tap;
import static com.xl.test.Demo.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.xl.sdklibrary.QuaveDorConfig;
import com.xl.sdklibrary.ui.dialog.AntiDialog;
import com.xl.sdklibrary.ui.dialog.HistoryLoginDialog;
import com.xl.sdklibrary.ui.dialog.LoginDialog;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.UserInfoJsonUtils;
import com.xl.test.Demo;
import com.xl.test.EventRecorder;
import com.xl.test.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Init and the login ways, through QuaveDorConfig and the login dialogs, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EventApiLoginTest {

    private Activity activity;
    /**
     * Collects the SDK's listener callbacks as text entries; tests look entries up with find and
     * treat null as not yet received.
     */
    private final EventRecorder events = new EventRecorder();

    @Rule
    public final TestRule cleanSdk = Demo.cleanSdk();

    @Before
    public void setUp() {
        // These statics outlive a single test in the same JVM, so they are cleared here; a login
        // left over from an earlier test would otherwise change which dialogs appear.
        ConstantUtils.isLogin = false;
        ConstantUtils.protocolSelected = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MetaInfoManager.getInstance().initMetaInfo();
    }

    @Test
    public void init_succeeds_andGoesOnWhenDeviceIdAndUpdateRequestsFail() {
        QuaveDorConfig.sdkInit(activity, events);
        // SDK calls return before the network reply arrives, so each result is awaited by polling;
        // the key "init" matches both the initSuccess and the initFail entries.
        TestServer.waitFor("init", () -> events.find("init") != null);
        // The whole event list is the assertion message, so a failing run shows every callback
        // that came in.
        assertTrue(events.events.toString(), events.events.get(0).startsWith("initSuccess 0"));
        assertEquals(1, ConstantUtils.initVo.getQuick_reg());
        // After a successful init the SDK's own device id begins with "xl".
        assertTrue(DeviceInfoManager.getInstance().getXlDeviceId().startsWith("xl"));

        // Only the update request fails here; init must still report initSuccess with code 0, as
        // the next assertion checks.
        TestServer.ensureStarted().failPath("/v3/gameUpdate", true);
        try {
            events.events.clear();
            QuaveDorConfig.sdkInit(activity, events);
            TestServer.waitFor("init", () -> events.find("init") != null);
            assertTrue(events.events.get(0).startsWith("initSuccess 0"));

            // With /v3/init failing as well, init reports initFail with code 2.
            TestServer.ensureStarted().failPath("/v3/init", true);
            events.events.clear();
            QuaveDorConfig.sdkInit(activity, events);
            TestServer.waitFor("init", () -> events.find("init") != null);
            assertTrue(events.events.get(0).startsWith("initFail 2"));
        } finally {
            TestServer.ensureStarted().failPath("/v3/gameUpdate", false);
            TestServer.ensureStarted().failPath("/v3/init", false);
        }
    }

    @Test
    public void register_thenRealName_thenLoginSuccess() {
        Dialog login = openLoginDialog();
        type(login, "xl_sdk_et_input_password_register", "secret123");
        type(login, "xl_sdk_et_input_password_register_again", "secret123");
        tap(login, "xl_sdk_register_account");

        // a new account is not verified: the real-name dialog comes before loginSuccess
        TestServer.waitFor("real-name dialog", () -> ShadowDialog.getLatestDialog() instanceof AntiDialog);
        // The real-name dialog is already up, yet no loginSuccess has been reported: the login is
        // held until the form is committed.
        assertEquals(null, events.find("loginSuccess"));
        Dialog anti = ShadowDialog.getLatestDialog();
        type(anti, "xl_sdk_anti_input_username", "张三");
        type(anti, "xl_sdk_anti_input_id_card", "11010519491231002X");
        tap(anti, "xl_sdk_commit_anti");

        TestServer.waitFor("loginSuccess", () -> events.find("loginSuccess") != null);
        String uid = UserInfoJsonUtils.getInstance().getUserVo().getLogin_uid();
        // The callback's entry ends with the uid that UserInfoJsonUtils stored, tying the reported
        // login to the saved user.
        assertTrue(events.find("loginSuccess").endsWith(" " + uid));
    }

    @Test
    public void accountLogin_wrongPasswordFails_rightPasswordSucceeds() {
        TestServer.store().addAccount("player_one", "right-pass", true);
        Dialog login = openLoginDialog();
        type(login, "xl_sdk_et_input_account", "player_one");
        type(login, "xl_sdk_et_input_password", "wrong-pass");
        tap(login, "xl_sdk_account_tv_enter_game");
        TestServer.waitFor("loginFail", () -> events.find("loginFail") != null);
        // A wrong password gives loginFail with code 4.
        assertTrue(events.find("loginFail").startsWith("loginFail 4"));

        // The login dialog stays open after the failure, so the same dialog is reused: only the
        // password field is retyped before tapping again.
        type(login, "xl_sdk_et_input_password", "right-pass");
        tap(login, "xl_sdk_account_tv_enter_game");
        TestServer.waitFor("loginSuccess", () -> events.find("loginSuccess") != null);
        assertTrue(ConstantUtils.isLogin);
    }

    @Test
    public void smsLogin_usesTheCodeTheServerSent() {
        String phone = "13800138000";
        Dialog login = openLoginDialog();
        type(login, "xl_sdk_et_input_phone", phone);
        tap(login, "xl_sdk_tv_send_code");
        // The code is read from the server's record of what it sent to this phone, not from a
        // fixed value.
        TestServer.waitFor("SMS code", () -> TestServer.lastSmsCode(phone) != null);
        String code = TestServer.lastSmsCode(phone);

        // The wrong code only has to differ from the real one: "000000" is typed unless the server
        // sent "000000", in which case "111111" is used.
        type(login, "xl_sdk_et_code", code.equals("000000") ? "111111" : "000000");
        tap(login, "xl_sdk_phone_tv_enter_game");
        TestServer.waitFor("loginFail", () -> events.find("loginFail") != null);

        type(login, "xl_sdk_et_code", code);
        tap(login, "xl_sdk_phone_tv_enter_game");
        // a new phone account gets the real-name dialog after a successful login
        TestServer.waitFor("real-name dialog", () -> ShadowDialog.getLatestDialog() instanceof AntiDialog);
        // For a phone login the phone number becomes the saved user name.
        assertEquals(phone, UserInfoJsonUtils.getInstance().getUserVo().getUser_name());
    }

    @Test
    public void historyLogin_bySavedToken_orLoginDialogWhenTokenExpired() {
        TestServer.store().addAccount("history_user", "pass1234", true);
        Dialog login = openLoginDialog();
        type(login, "xl_sdk_et_input_account", "history_user");
        type(login, "xl_sdk_et_input_password", "pass1234");
        tap(login, "xl_sdk_account_tv_enter_game");
        TestServer.waitFor("first login", () -> events.find("loginSuccess") != null);

        // Cleared so that the next loginSuccess found is the history login's, not the first
        // login's.
        events.events.clear();
        // With a login saved from the first run, sdkLogin shows the history dialog instead of the
        // login dialog.
        QuaveDorConfig.sdkLogin(activity, events);
        TestServer.waitFor("history dialog", () -> ShadowDialog.getLatestDialog() instanceof HistoryLoginDialog);
        tap(ShadowDialog.getLatestDialog(), "xl_sdk_tv_history_enter_game");
        TestServer.waitFor("history login", () -> events.find("loginSuccess") != null);

        // Once the saved token is expired on the server, sdkLogin ends on a showing login dialog;
        // isShowing is checked too, so a dialog object that was already closed does not satisfy
        // the wait.
        TestServer.store().expireAllTokens();
        QuaveDorConfig.sdkLogin(activity, events);
        TestServer.waitFor("login dialog", () -> ShadowDialog.getLatestDialog() instanceof LoginDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens the login dialog through the public sdkLogin call and ticks the protocol checkbox; the
     * assertion fails the test early if the tap did not set ConstantUtils.protocolSelected.
     */
    private Dialog openLoginDialog() {
        QuaveDorConfig.sdkLogin(activity, events);
        TestServer.waitFor("login dialog", () -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        Dialog login = ShadowDialog.getLatestDialog();
        tap(login, "xl_sdk_iv_protocol_checkbox");
        assertTrue(ConstantUtils.protocolSelected);
        return login;
    }
}
