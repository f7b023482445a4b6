/*
 * Checks the jobs of a logged-in user: role reports, payment, and what happens when the server no
 * longer accepts the token. setUp creates a new server account for every test, logs it in through
 * EventApiManager.AccountLogin, then sets ConstantUtils.isLogin and saves the returned user. Each
 * test calls a QuaveDorConfig method with an EventRecorder and polls until the callback, a dialog
 * or the server store shows the result. The uid kept from setUp is the key the tests use to read
 * the server's records.
 */
package com.xl.sdklibrary.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.xl.sdklibrary.QuaveDorConfig;
import com.xl.sdklibrary.listener.LoginListener;
import com.xl.sdklibrary.ui.dialog.PayWebDialog;
import com.xl.sdklibrary.ui.dialog.RestartGameDialog;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.UserInfoJsonUtils;
import com.xl.sdklibrary.vo.PayInfoVo;
import com.xl.sdklibrary.vo.RoleInfoVo;
import com.xl.sdklibrary.vo.UserVo;
import com.xl.test.Demo;
import com.xl.test.EventRecorder;
import com.xl.test.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Jobs of a logged-in user (role report, pay, token lost) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EventApiUserJobsTest {

    private Activity activity;
    private final EventRecorder events = new EventRecorder();
    private String uid;
    /**
     * Static because JUnit builds a new test instance per method; an instance field would restart
     * at 0 and every test would try to add "user_1" again.
     */
    private static int accounts;

    @Rule
    public final TestRule cleanSdk = Demo.cleanSdk();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MetaInfoManager.getInstance().initMetaInfo();
        String name = "user_" + (++accounts);
        // addAccount returns the uid that the server keys this account's roles and orders by.
        uid = TestServer.store().addAccount(name, "pass1234", true);
        // logged in as LoginBusiness leaves it after a login
        UserVo[] user = new UserVo[1];
        EventApiManager.getInstance().AccountLogin(name, "pass1234", new LoginListener() {
            @Override public void loginSuccess(UserVo vo, String msg) { user[0] = vo; }
            @Override public void loginFail(int code, String msg) { }
            @Override public void sdkNormalLogin() { }
        });
        TestServer.waitFor("login", () -> user[0] != null);
        // AccountLogin only reports the user to the listener, so the login flag and saved user are
        // set here by hand.
        ConstantUtils.isLogin = true;
        UserInfoJsonUtils.getInstance().saveLoginInfo(user[0]);
    }

    /**
     * Builds the same role each time; only the level differs, so the last stored report shows
     * which call reached the server.
     */
    private static RoleInfoVo role(String level) {
        return new RoleInfoVo.Builder().setRoleName("剑圣").setRoleId("r-1").setServerId("s1")
                .setServerName("一区").setRoleLevel(level).build();
    }

    @Test
    public void roleReports_reachServerDecrypted_lastOneKept() throws Exception {
        QuaveDorConfig.createRole(role("1"), events);
        TestServer.waitFor("create role", () -> events.find("uploadRole") != null);
        assertTrue(events.find("uploadRole").startsWith("uploadRoleSuccess 0"));

        events.events.clear();
        QuaveDorConfig.roleUpdate(role("12"), events);
        TestServer.waitFor("update role", () -> events.find("uploadRole") != null);
        assertTrue(events.find("uploadRole").startsWith("uploadRoleSuccess 0"));

        // lastRole holds the newest report for the uid: type 2 and level "12" come from the
        // roleUpdate call, not createRole, and the fields arrive as readable text.
        JSONObject last = new JSONObject(TestServer.store().lastRole(uid));
        assertEquals(2, last.getInt("type"));
        assertEquals("剑圣", last.getString("role_name"));
        assertEquals("12", last.getString("level"));
        assertEquals(uid, last.getString("uid"));
    }

    @Test
    public void pay_opensPayWebForTheUnpaidOrder_andFailsWithoutUser() {
        PayInfoVo pay = new PayInfoVo.Builder().setOrderId("cp-1").setServerId("s1").setRoleId("r-1")
                .setMoney("6.00").setGoodsId("g1").setGoodsName("60钻石").build();
        QuaveDorConfig.sdkPay(activity, pay, events);
        TestServer.waitFor("pay web", () -> ShadowDialog.getLatestDialog() instanceof PayWebDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // ConstantUtils.payOrderId is the SDK's order id set during sdkPay; the server's order
        // under that id carries this user's uid and the money sent.
        Map<String, Object> order = TestServer.store().order(ConstantUtils.payOrderId);
        assertNotNull(ConstantUtils.payOrderId, order);
        assertEquals(uid, order.get("uid"));
        assertEquals("6.00", order.get("money"));
        // Opening the pay page does not pay the order.
        assertFalse(TestServer.store().isOrderPaid(ConstantUtils.payOrderId));
        // Closed so the next sdkPay call starts with no pay page open.
        ShadowDialog.getLatestDialog().dismiss();

        // With the login flag cleared, sdkPay reports payFail with code 8 instead of opening the
        // pay page.
        ConstantUtils.isLogin = false;
        QuaveDorConfig.sdkPay(activity, pay, events);
        TestServer.waitFor("payFail", () -> events.find("payFail") != null);
        assertTrue(events.find("payFail").startsWith("payFail 8"));
    }

    @Test
    public void tokenInvalidReply_showsRestartDialog() {
        // With every token expired, the role update is refused: the SDK shows the restart dialog
        // and reports uploadRoleFail with code 7.
        TestServer.store().expireAllTokens();
        QuaveDorConfig.roleUpdate(role("3"), events);
        TestServer.waitFor("restart dialog", () -> ShadowDialog.getLatestDialog() instanceof RestartGameDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(events.find("uploadRole").startsWith("uploadRoleFail 7"));
    }
}
