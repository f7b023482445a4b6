/*
 * Drives the demo's MainActivity under Robolectric by clicking its buttons and then the SDK
 * dialogs they open, while a local test server answers the SDK's HTTP calls and keeps the
 * accounts, SMS codes, heartbeats and tokens that tests seed and inspect. setUp builds a fresh
 * activity for each test, and the cleanSdk rule from Demo resets SDK state between tests. Download
 * tests read the SDK's SQLite download table through row, complete DownloadManager requests
 * themselves in finishDownload, and then check for exactly one install intent with
 * assertInstallStarted.
 */
package com.xl.sdk;

import static com.xl.test.Demo.agree;
import static com.xl.test.Demo.click;
import static com.xl.test.Demo.dialogView;
import static com.xl.test.Demo.installBoxApp;
import static com.xl.test.Demo.openLogin;
import static com.xl.test.Demo.sdkString;
import static com.xl.test.Demo.see;
import static com.xl.test.Demo.tap;
import static com.xl.test.Demo.type;
import static com.xl.test.Demo.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.sdk.main.R;
import com.xl.sdklibrary.base.bean.DownLoadState;
import com.xl.sdklibrary.base.bean.FileDownloadBean;
import com.xl.sdklibrary.base.db.DataBaseHelper;
import com.xl.sdklibrary.base.db.GameDowningDataHelper;
import com.xl.sdklibrary.ui.activity.AuthLoginActivity;
import com.xl.sdklibrary.ui.dialog.AntiDialog;
import com.xl.sdklibrary.ui.dialog.DownloadDialog;
import com.xl.sdklibrary.ui.dialog.HistoryLoginDialog;
import com.xl.sdklibrary.ui.dialog.LoginDialog;
import com.xl.sdklibrary.ui.dialog.LogoutGameDialog;
import com.xl.sdklibrary.ui.dialog.QuickLogin;
import com.xl.sdklibrary.ui.dialog.RestartGameDialog;
import com.xl.sdklibrary.ui.dialog.UpDateAppDialog;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.UserInfoJsonUtils;
import com.xl.test.Demo;
import com.xl.test.Screen;
import com.xl.test.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 2-5, 10, 13, 15 as a user drives them: the demo's buttons in MainActivity, then the SDK's
 * dialogs, against the stand-in server; asserts what is on screen and what the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoLoginJobsTest {

    /**
     * Static, so it keeps counting across test instances because JUnit makes a new instance per
     * test. Each use pre-increments it, so tests that share the server's store never reuse an
     * account name or phone number.
     */
    private static int accounts;
    /**
     * The box-app test replaces this mid-test, and the helpers read this field, so they always act
     * on the current activity.
     */
    private MainActivity main;

    @Rule
    public final TestRule cleanSdk = Demo.cleanSdk();

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the activity's views exist before click looks
        // them up.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // ------------------------------------------------------------ job 2: init

    @Test
    public void initButton_toastsSuccess_orTheFailureWhenServerDown() {
        // The same button is clicked twice, and toggling failPath between the clicks switches the
        // init outcome.
        click(main, R.layout.sh_user_center);
        see("初始化成功");

        TestServer.ensureStarted().failPath("/v3/init", true);
        // The finally block matters because failPath changes the shared server that ensureStarted
        // returns; left on, /v3/init would fail in every later test.
        try {
            click(main, R.layout.sh_user_center);
            see("初始化失败,");
        } finally {
            TestServer.ensureStarted().failPath("/v3/init", false);
        }
    }

    // ------------------------------------------------------------ jobs 3 + 15: update, download, install

    @Test
    public void newerVersion_updateDialog_cancelGoesOnToInit() {
        // A server version code of 5 makes the init click show UpDateAppDialog first; cancelling
        // it lets init go on to the success toast.
        TestServer.setUpdateVersionCode(5);
        click(main, R.layout.sh_user_center);
        Dialog update = waitForDialog(UpDateAppDialog.class);
        assertTrue(Screen.shows("立即更新"));
        tap(update, "xl_sdk_tv_cancel_update");
        assertFalse(update.isShowing());
        see("初始化成功");
    }

    @Test
    public void acceptUpdate_downloadsWithProgressAndStateRow_thenInstalls() throws Exception {
        // an earlier download of this update was paused at 40% of 1000 bytes; pausing removed its task and file
        String url = TestServer.ensureStarted().baseUrl() + "files/game.apk";
        // The seeded row uses game id "1", which the row("1") lookups below read back, and
        // download id 4040, which the new request's id replaces.
        GameDowningDataHelper.getInstance().insertData(FileDownloadBean.Builder.getInstance().setFileUrl(url).setGameId("1")
                .setGameName("demo1.7").setDownLoadId(4040).setDownLoadProgress(40).setFileTotalSize(1000)
                .setDownLoadState(DownLoadState.STATUS_PAUSED).build());
        TestServer.setUpdateVersionCode(7);
        click(main, R.layout.sh_user_center);
        Dialog update = waitForDialog(UpDateAppDialog.class);
        tap(update, "xl_sdk_tv_commit_update");
        // The row's second column then holds the new DownloadManager id, which is used to find the
        // request the SDK enqueued.
        TestServer.waitFor("download row", () -> row("1") != null && "STATUS_RUNNING".equals(row("1")[0]));
        ShadowDownloadManager system = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        // No request headers means no resume range, so the paused 40% is not carried into the new
        // request.
        assertEquals("the whole file is asked for", 0,
                shadowOf(system.getRequest(Long.parseLong(row("1")[1]))).getRequestHeaders().size());
        assertEquals(View.VISIBLE, dialogView(update, "xl_sdk_ll_update_progress_root").getVisibility());
        assertTrue(Screen.shows("0%"));

        // The installed file name is the seeded game name, an underscore and the game id, so
        // "demo1.7" and "1" give demo1.7_1.apk.
        finishDownload("1", "files/game.apk");
        assertEquals(View.VISIBLE, dialogView(update, "xl_sdk_tv_install_apk").getVisibility());
        assertTrue(Screen.shows("100%"));
        assertInstallStarted("demo1.7_1.apk");
    }

    @Test
    public void boxAppMissing_downloadDialogLoadsInBackground_thenOffersInstall() throws Exception {
        // The first dialog is closed with cancel so that the second click shows a fresh one; that
        // second dialog's version text and download button are the ones under test.
        click(main, R.layout.sh_show_flash_activity);
        tap(waitForDialog(DownloadDialog.class), "xl_sdk_cancel_download");
        click(main, R.layout.sh_show_flash_activity);
        Dialog offer = waitForDialog(DownloadDialog.class);
        assertTrue(Screen.shows("版本:1.0.0"));
        tap(offer, "xl_sdk_download");
        see(sdkString("xl_sdk_downloading_toast_tips"));
        assertFalse(offer.isShowing());
        // Game id "105" and version 1.0.0 appear in the expected file name demoapp_1.0.0_105.apk.
        finishDownload("105", "files/box.apk");
        assertInstallStarted("demoapp_1.0.0_105.apk");

        // asked again, the dialog offers the file already on disk
        click(main, R.layout.sh_show_flash_activity);
        Dialog again = waitForDialog(DownloadDialog.class);
        // With the download section gone, the dialog offers only install, and assertInstallStarted
        // again checks that exactly one install intent was queued.
        assertEquals(View.GONE, dialogView(again, "xl_sdk_download_root").getVisibility());
        tap(again, "xl_sdk_install");
        assertInstallStarted("demoapp_1.0.0_105.apk");
    }

    // ------------------------------------------------------------ job 4: login

    @Test
    public void accountLogin_needsAgreementAndRightPassword_thenHistoryLoginUsesSavedToken() {
        // For example, if accounts was 2, the name becomes login_job_3.
        String name = "login_job_" + (++accounts);
        TestServer.store().addAccount(name, "right-pass", true);
        Dialog login = openLogin(main);
        tap(login, "xl_sdk_ll_account_login");
        type(login, "xl_sdk_et_input_account", name);
        type(login, "xl_sdk_et_input_password", "wrong-pass");
        // Unticking the agreement first shows that the protocol check fires before the wrong
        // password reaches the server.
        agree(login, false);
        tap(login, "xl_sdk_account_tv_enter_game");
        see(sdkString("xl_sdk_check_protocol_link"));

        agree(login, true);
        tap(login, "xl_sdk_account_tv_enter_game");
        see("登录失败,账号或密码错误");
        // A rejected login keeps the dialog open, so the right password is typed into the same
        // fields.
        assertTrue(login.isShowing());
        type(login, "xl_sdk_et_input_password", "right-pass");
        tap(login, "xl_sdk_account_tv_enter_game");
        see("登录成功");
        // The token is kept so that it can be compared after the history login.
        String token = UserInfoJsonUtils.getInstance().getUserVo().getToken();

        // the next login offers the saved account and logs in with its token
        click(main, R.layout.kyzh_loading_view);
        Dialog history = waitForDialog(HistoryLoginDialog.class);
        assertTrue(Screen.shows(name));
        tap(history, "xl_sdk_tv_history_enter_game");
        // The login completes asynchronously, so the dialog closing is what the test waits on.
        TestServer.waitFor("history login", () -> !history.isShowing());
        assertTrue(ConstantUtils.isLogin);
        assertEquals(token, UserInfoJsonUtils.getInstance().getUserVo().getToken());
    }

    @Test
    public void phoneLogin_withTheCodeTheServerSent() {
        // For example, if accounts was 0 before, the phone becomes "1390000" + 1001 = 13900001001,
        // which is 11 digits.
        String phone = "1390000" + (1000 + (++accounts));
        // A null password gives an account that only logs in by SMS code.
        TestServer.store().addAccount(phone, null, true);
        Dialog login = openLogin(main);
        agree(login, true);
        type(login, "xl_sdk_et_input_phone", phone);
        // Entering without a code shows the code tip, so the empty field is caught before any
        // request.
        tap(login, "xl_sdk_phone_tv_enter_game");
        see(sdkString("xl_sdk_please_input_phone_code_tips"));

        tap(login, "xl_sdk_tv_send_code");
        // The server records the code when the SDK asks for one; the request runs off the test
        // thread, so the test polls.
        TestServer.waitFor("SMS code", () -> TestServer.lastSmsCode(phone) != null);
        type(login, "xl_sdk_et_code", TestServer.lastSmsCode(phone));
        tap(login, "xl_sdk_phone_tv_enter_game");
        see("登录成功");
        assertEquals(phone, UserInfoJsonUtils.getInstance().getUserVo().getUser_name());
    }

    // ------------------------------------------------------------ jobs 4 + 5: quick register, real name

    @Test
    public void quickRegister_thenRealName_invalidIdShowsServerMessage_validIdLogsIn() {
        Dialog login = openLogin(main);
        agree(login, true);
        tap(login, "xl_sdk_ll_account_register_login");
        type(login, "xl_sdk_et_input_password_register", "secret123");
        // The second entry differs by one character to trigger the mismatch toast before any
        // account is created.
        type(login, "xl_sdk_et_input_password_register_again", "secret124");
        tap(login, "xl_sdk_register_account");
        see(sdkString("xl_sdk_password_inconformity"));
        type(login, "xl_sdk_et_input_password_register_again", "secret123");
        tap(login, "xl_sdk_register_account");

        // a new account has idcard_verify 0: real-name before loginSuccess
        Dialog anti = waitForDialog(AntiDialog.class);
        assertTrue(Screen.shows("实名认证"));
        tap(anti, "xl_sdk_commit_anti");
        // Committing with empty fields shows the fill-in tip before anything is sent.
        see(sdkString("xl_sdk_input_username_and_idcard_tips"));
        type(anti, "xl_sdk_anti_input_username", "张三");
        type(anti, "xl_sdk_anti_input_id_card", "110105194912310021");
        tap(anti, "xl_sdk_commit_anti");
        // This message comes from the server's reply; the dialog stays open so the number can be
        // retyped into the same field.
        see("身份证号码错误");
        assertTrue(anti.isShowing());

        type(anti, "xl_sdk_anti_input_id_card", "11010519491231002X");
        tap(anti, "xl_sdk_commit_anti");
        see("登录成功");
        assertFalse(anti.isShowing());
    }

    // ------------------------------------------------------------ job 4: box-app login

    @Test
    public void boxAppInstalled_quickLoginThroughAuthActivity_logsInTheAppsUser() {
        // addAccount returns the account's uid, which later travels back as the box app's "uid"
        // extra.
        String uid = TestServer.store().addAccount("box_user_" + (++accounts), "pass1234", true);
        installBoxApp(0);

        // With the box app installed, openLogin returns a QuickLogin dialog rather than a
        // LoginDialog.
        Dialog first = openLogin(main);
        assertTrue(first instanceof QuickLogin);
        first.onBackPressed();
        // the game's screen is made anew (as a restart does); its login shows a dialog of its own
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog quick = openLogin(main);
        // A different instance shows that the new activity gets its own dialog rather than the one
        // shown on the closed screen.
        assertNotSame(first, quick);
        assertTrue(quick instanceof QuickLogin);
        // the user backs out of the box app: nothing happens, the quick login stays
        AuthLoginActivity auth = authorize(quick, Activity.RESULT_CANCELED, null);
        assertTrue(auth.isFinishing());
        assertFalse(ConstantUtils.isLogin);
        assertTrue(quick.isShowing());

        // Answering with result code 100 and the uid extra is what makes the SDK log in that
        // account.
        authorize(quick, 100, new Intent().putExtra("uid", uid));
        see("登录成功");
        assertEquals(uid, UserInfoJsonUtils.getInstance().getUserVo().getLogin_uid());
        assertFalse(quick.isShowing());
    }

    /** Taps one-tap login, which opens AuthLoginActivity, which asks the box app; it answers. */
    private AuthLoginActivity authorize(Dialog quick, int resultCode, Intent result) {
        // getNextStartedActivity consumes the recorded intent, so each call sees only the activity
        // started by this tap.
        tap(quick, "xl_sdk_tv_jump_quick_login");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthLoginActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities, so AuthLoginActivity is built from the
        // recorded intent.
        AuthLoginActivity auth = Robolectric.buildActivity(AuthLoginActivity.class, intent).setup().get();
        Intent toBox = shadowOf(auth).getNextStartedActivityForResult().intent;
        assertEquals(ConstantUtils.boxAppName, toBox.getComponent().getPackageName());
        // This delivers the box app's answer as if it had returned; idling the main looper then
        // runs the work the result posts, so the login or finish is visible when this returns.
        shadowOf(auth).receiveResult(toBox, resultCode, result);
        ShadowLooper.idleMainLooper();
        return auth;
    }

    // ------------------------------------------------------------ jobs 13 + 10: heartbeat, token lost

    @Test
    public void heartbeatEveryFiveMinutes_andTokenLostOffersReLogin() {
        String name = "beat_user_" + (++accounts);
        TestServer.store().addAccount(name, "pass1234", true);
        // The store is shared across tests, so heartbeats are counted relative to this baseline.
        int beats = TestServer.store().heartbeats();
        Dialog login = openLogin(main);
        agree(login, true);
        tap(login, "xl_sdk_ll_account_login");
        type(login, "xl_sdk_et_input_account", name);
        type(login, "xl_sdk_et_input_password", "pass1234");
        tap(login, "xl_sdk_account_tv_enter_game");
        see("登录成功");
        // One heartbeat goes out at login; the next fires only after the main looper's clock moves
        // five minutes.
        TestServer.waitFor("heartbeat at login", () -> TestServer.store().heartbeats() == beats + 1);
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        TestServer.waitFor("heartbeat 5 minutes on", () -> TestServer.store().heartbeats() == beats + 2);

        // the demo's logout hands the SDK its listener; it logs in again at once
        click(main, R.layout.kyzh_round_view);
        // The commit is followed at once by HistoryLoginDialog, which logs the same account in
        // again.
        tap(waitForDialog(LogoutGameDialog.class), "xl_sdk_tv_commit_logout");
        tap(waitForDialog(HistoryLoginDialog.class), "xl_sdk_tv_history_enter_game");
        see("登录成功");

        // the server drops the token: the next heartbeat's answer brings the re-login dialog
        TestServer.store().expireAllTokens();
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        // This dialog appears only after the looper's clock moves another five minutes and the
        // next heartbeat is answered.
        Dialog restart = waitForDialog(RestartGameDialog.class);
        assertTrue(Screen.shows(sdkString("xl_sdk_restart_game_content1")));
        tap(restart, "xl_sdk_tv_commit_restart");
        // Committing the re-login closes the old session and shows the full LoginDialog.
        waitForDialog(LoginDialog.class);
    }

    // ------------------------------------------------------------ helpers

    /**
     * Waits for the SDK's RUNNING row and its DownloadManager request, then plays the download
     * service Robolectric lacks: fetches the server's file to the request's destination and marks
     * it done. The shadow's cursor answers getInt only for the status column, so the SDK reads no
     * byte counts (its percent stays 0%) and learns of the end from the status.
     */
    private void finishDownload(String gameId, String path) throws Exception {
        TestServer.waitFor("download row", () -> row(gameId) != null);
        assertEquals("STATUS_RUNNING", row(gameId)[0]);
        ShadowDownloadManager system = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest request = shadowOf(system.getRequest(Long.parseLong(row(gameId)[1])));
        assertEquals(TestServer.ensureStarted().baseUrl() + path, request.getUri().toString());
        File target = new File(request.getDestination().getPath());
        // Creates the destination's folders in case they do not exist yet.
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            // REPLACE_EXISTING overwrites any file an earlier test left at the same destination.
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set only after the copy, so when the SDK sees success the file is
        // complete.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // the SDK polls once a second
        for (int i = 0; i < 100 && !"STATUS_SUCCESSFUL".equals(row(gameId)[0]); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        assertEquals("STATUS_SUCCESSFUL", row(gameId)[0]);
        // peek leaves the intent queued so that assertInstallStarted can take it.
        TestServer.waitFor("install", () -> shadowOf(main).peekNextStartedActivity() != null);
    }

    private void assertInstallStarted(String file) {
        // Taking the intent removes it, so the null check below proves there is no second install.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI is the failure message, and the leading "/" stops a longer name that merely ends
        // in the file name from matching.
        assertTrue(install.getData().toString(), install.getData().toString().endsWith("/" + file));
        assertNull("one install, not one per dialog ever opened", shadowOf(main).getNextStartedActivity());
    }

    // ------------------------------------------------------------ job 15: download state rows

    @Test
    public void downloadRows_writtenFromSeveralThreadsAtOnce_allKept() throws Exception {
        GameDowningDataHelper rows = GameDowningDataHelper.getInstance();
        // 120 rows over 4 threads gives 30 each: thread t writes indices t*30 to t*30+29, so t=2
        // writes 60 to 89.
        FileDownloadBean[] beans = new FileDownloadBean[120];
        for (int i = 0; i < beans.length; i++) {
            beans[i] = FileDownloadBean.Builder.getInstance().setFileUrl("http://example.invalid/" + i).setGameId("g" + i)
                    .setDownLoadId(5000 + i).setDownLoadState(DownLoadState.STATUS_RUNNING).build();
        }
        Thread[] writers = new Thread[4];
        for (int t = 0; t < writers.length; t++) {
            int first = t * 30;
            writers[t] = new Thread(() -> {
                for (int i = first; i < first + 30; i++) {
                    rows.insertData(beans[i]);
                    // Reads are interleaved with the inserts so the threads also collide between
                    // reads and writes.
                    rows.queryDowningData();
                }
            });
            writers[t].start();
        }
        for (Thread writer : writers) writer.join();
        for (FileDownloadBean bean : beans) {
            // The game id is the failure message, so a lost row is named.
            assertTrue(bean.getGameId(), rows.checkHasData(bean.getFileUrl(), bean.getGameId()));
        }
    }

    /** The download row of a game id: {state, download id}, read from the SDK's SQLite table. */
    private String[] row(String gameId) {
        // A new helper is opened per call and closed in finally; the cursor closes first through
        // try-with-resources.
        DataBaseHelper db = new DataBaseHelper(main);
        try (Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT downLoadState, downLoadId FROM " + DataBaseHelper.TABLE_NAME + " WHERE gameId=?", new String[]{gameId})) {
            // Returns null when the game has no row, which the waitFor conditions treat as not
            // ready yet.
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : null;
        } finally {
            db.close();
        }
    }
}
