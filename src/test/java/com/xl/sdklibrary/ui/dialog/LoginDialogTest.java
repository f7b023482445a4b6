package com.xl.sdklibrary.ui.dialog;

import static com.xl.test.Demo.dialogView;
import static com.xl.test.Demo.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.xl.sdklibrary.Manager.MetaInfoManager;
import com.xl.sdklibrary.QuaveDorConfig;
import com.xl.sdklibrary.listener.LoginListener;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.vo.UserDetailVo;
import com.xl.sdklibrary.vo.UserVo;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDK's own login dialogs: tab switching, Back, and the history dialog's failure and "other account" ways. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    private Activity activity;

    @Rule
    public final TestRule cleanSdk = Demo.cleanSdk();

    @Before
    public void setUp() {
        ConstantUtils.isLogin = false;
        activity = Robolectric.setupActivity(Activity.class);
        MetaInfoManager.getInstance().initMetaInfo();
    }

    @Test
    public void loginDialog_switchesViewsByTab_andBackReportsCancel() {
        EventRecorder game = new EventRecorder();
        QuaveDorConfig.sdkLogin(activity, game);
        Dialog login = waitForDialog(LoginDialog.class);
        assertEquals(View.VISIBLE, dialogView(login, "xl_sdk_phone_login_view").getVisibility());
        assertEquals(View.GONE, dialogView(login, "xl_sdk_account_login_view").getVisibility());

        assertTrue(dialogView(login, "xl_sdk_ll_account_login").performClick());
        assertEquals(View.GONE, dialogView(login, "xl_sdk_phone_login_view").getVisibility());
        assertEquals(View.VISIBLE, dialogView(login, "xl_sdk_account_login_view").getVisibility());
        assertEquals(View.GONE, dialogView(login, "xl_sdk_account_register_view").getVisibility());

        login.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("loginFail 5 " + ResourceUtils.getInstance().getString("xl_sdk_login_cancel_tips"), game.find("login"));
        assertFalse(login.isShowing());
        assertTrue("a cancel does not reopen the dialog", ShadowDialog.getLatestDialog() == login);
    }

    @Test
    public void historyDialog_staleTokenFailsAndCloses_otherAccountAsksForNormalLogin() {
        List<String> calls = new CopyOnWriteArrayList<>();
        LoginListener listener = new LoginListener() {
            @Override
            public void loginSuccess(UserVo vo, String msg) {
                calls.add("success");
            }

            @Override
            public void loginFail(int code, String msg) {
                calls.add("fail " + code);
            }

            @Override
            public void sdkNormalLogin() {
                calls.add("normal");
            }
        };
        HistoryLoginDialog history = new HistoryLoginDialog(activity, new UserDetailVo(), "token-not-issued", listener);
        history.show();
        assertTrue(dialogView(history, "xl_sdk_tv_history_enter_game").performClick());
        TestServer.waitFor("history login reply", () -> !calls.isEmpty());
        assertEquals("[fail 4]", calls.toString());
        assertFalse(history.isShowing());

        calls.clear();
        history = new HistoryLoginDialog(activity, new UserDetailVo(), "token-not-issued", listener);
        history.show();
        assertTrue(dialogView(history, "xl_sdk_tv_history_other_login").performClick());
        assertEquals("[normal]", calls.toString());
        assertFalse(history.isShowing());
    }
}
