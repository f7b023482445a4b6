/*
 * Builds each SDK screen directly from its own class, with data parsed by Gson from small JSON
 * strings and null listeners. The show helper opens a dialog, drains the main looper, and checks
 * each given text with Screen.shows. Views are fetched by resource name through dialogView and
 * sdkView, so a name the screen uses that is missing from its layout makes the test fail. Beyond
 * the job dialogs it checks the float panel's tab switching, the pay toast with its icon, and
 * WebActivity's title bar.
 */
package com.xl.sdklibrary.ui;

import static com.xl.test.Demo.dialogView;
import static com.xl.test.Demo.sdkString;
import static com.xl.test.Demo.sdkView;
import static com.xl.test.Demo.viewOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xl.sdklibrary.ui.activity.WebActivity;
import com.xl.sdklibrary.ui.dialog.AntiDialog;
import com.xl.sdklibrary.ui.dialog.DownloadDialog;
import com.xl.sdklibrary.ui.dialog.ExitGameDialog;
import com.xl.sdklibrary.ui.dialog.FloatDialog;
import com.xl.sdklibrary.ui.dialog.LogoutGameDialog;
import com.xl.sdklibrary.ui.dialog.PaySuccessDialog;
import com.xl.sdklibrary.ui.dialog.QuickLogin;
import com.xl.sdklibrary.ui.dialog.RestartGameDialog;
import com.xl.sdklibrary.ui.dialog.TextDialog;
import com.xl.sdklibrary.ui.dialog.UpDateAppDialog;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.ToastUtils;
import com.xl.sdklibrary.vo.AppVersionVo;
import com.xl.sdklibrary.vo.AutoLinkVo;
import com.xl.sdklibrary.vo.ExitVo;
import com.xl.sdklibrary.vo.PayOrderVo;
import com.xl.sdklibrary.vo.UpdateVo;
import com.xl.test.Demo;
import com.xl.test.Screen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The SDK's screens that jobs open come up from their own classes, every view they look up by name found, with readable texts. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

    /**
     * One Gson instance serves every test; Gson keeps no state between these parse calls.
     */
    private static final Gson GSON = new Gson();
    private Activity activity;

    @Rule
    public final TestRule cleanSdk = Demo.cleanSdk();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Opens the dialog, drains the looper so posted layout work has run, then checks each text is
     * on screen; the dialog is returned so callers can look up views or dismiss it.
     */
    private Dialog show(Dialog dialog, String... texts) {
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        for (String t : texts) assertTrue(t + " on screen", Screen.shows(t));
        return dialog;
    }

    @Test
    public void jobDialogs_openWithTheirTextsAndButtons() {
        Dialog update = show(new UpDateAppDialog(activity, GSON.fromJson("{\"name\":\"g\",\"version\":\"2\",\"id\":\"9\"}", UpdateVo.class), null), "立即更新", "取消");
        // Right after showing, the update progress area is hidden.
        assertEquals(View.GONE, dialogView(update, "xl_sdk_ll_update_progress_root").getVisibility());
        update.dismiss();
        // The version label is built from the version field: "1.0.1" shows as "版本:1.0.1".
        show(new DownloadDialog(activity, GSON.fromJson("{\"version\":\"1.0.1\"}", AppVersionVo.class), null), "版本:1.0.1", "立即下载").dismiss();
        show(new AntiDialog(activity, "t", null), "实名认证", "提交").dismiss();
        show(new QuickLogin(activity, null), "一键登录", "其他登录方式").dismiss();
        show(new LogoutGameDialog(activity, null), "确定要退出当前账号吗？").dismiss();
        show(new RestartGameDialog(activity, null), sdkString("xl_sdk_restart_game_content1"), "确定").dismiss();
        // Amounts are shown with two decimals: final_money "6" appears as "￥6.00", and money "10"
        // as the total suffix followed by "10.00".
        show(new PaySuccessDialog(activity, GSON.fromJson("{\"final_money\":\"6\",\"money\":\"10\"}", PayOrderVo.class), null), "￥6.00", sdkString("xl_sdk_total_money_suffix") + "10.00").dismiss();
        show(new TextDialog(activity, GSON.fromJson("{\"title\":\"公告\",\"content\":\"今晚维护\"}", AutoLinkVo.class)), "公告", "今晚维护", "我知道了").dismiss();

        // Two banners with empty image strings; the RecyclerView lays out one child per banner,
        // giving the count of 2 checked below.
        ArrayList<ExitVo> banners = GSON.fromJson("[{\"img\":\"\",\"jump_type\":1},{\"img\":\"\",\"jump_type\":1}]", new TypeToken<ArrayList<ExitVo>>() {}.getType());
        Dialog exit = show(new ExitGameDialog(activity, banners, null), "退出游戏");
        assertEquals(2, ((RecyclerView) dialogView(exit, "xl_sdk_rv_exit_active")).getChildCount());
    }

    @Test
    public void floatPanel_opensOnWelfareTab_andSwitchesTabs() {
        // The panel comes from getInstance and is destroyed in finally, so a failure does not
        // leave it for later tests.
        FloatDialog panel = FloatDialog.getInstance(activity, null);
        try {
            show(panel, "我的", "福利", "省钱卡");
            // The accent color marks the selected tab; the panel opens on the welfare tab with its
            // text colored and its icon selected.
            int selected = ResourceUtils.getInstance().getColor("xl_sdk_color_FFFDC14D");
            assertEquals(View.VISIBLE, dialogView(panel, "xl_sdk_home_welfare").getVisibility());
            assertEquals(selected, ((TextView) dialogView(panel, "xl_sdk_tv_home_welfare")).getCurrentTextColor());
            assertTrue(dialogView(panel, "xl_sdk_iv_welfare").isSelected());

            // Tapping the mine tab shows its page, hides the welfare page and moves the accent
            // color to the mine tab.
            dialogView(panel, "xl_sdk_tab_mine").performClick();
            assertEquals(View.VISIBLE, dialogView(panel, "xl_sdk_home_mine").getVisibility());
            assertEquals(View.GONE, dialogView(panel, "xl_sdk_home_welfare").getVisibility());
            assertEquals(selected, ((TextView) dialogView(panel, "xl_sdk_tv_home_mine")).getCurrentTextColor());
        } finally {
            panel.destroyView();
        }
    }

    @Test
    public void payFailToast_showsMessageWithItsIcon() {
        ToastUtils.showPayToast("支付失败(测试)", "xl_sdk_pay_fail_toast_icon");
        // The toast may appear later, so the looper is advanced up to ten times, one second of
        // looper time each, stopping once the text is on screen.
        for (int i = 0; i < 10 && !Screen.shows("支付失败(测试)"); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertTrue(Screen.shows("支付失败(测试)"));
        // The icon named in showPayToast is set as a drawable on the toast's image view.
        assertNotNull(((ImageView) viewOnScreen("xl_sdk_iv_pay_toast_icon")).getDrawable());
    }

    @Test
    public void webActivity_showsTitleWithErrorPageHidden() {
        // The title comes from the key_title extra; the url points at port 1 on localhost, and
        // right after setup the error view is still GONE.
        Intent intent = new Intent(activity, WebActivity.class)
                .putExtra("key_url", "http://127.0.0.1:1/").putExtra("key_title", sdkString("xl_sdk_user_link_tips"));
        Activity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(sdkString("xl_sdk_user_link_tips"), ((TextView) sdkView(web.getWindow().getDecorView(), "xl_sdk_tv_title")).getText().toString());
        assertEquals(View.GONE, sdkView(web.getWindow().getDecorView(), "xl_sdk_include_web_activity_error").getVisibility());
    }
}
