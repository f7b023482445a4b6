/*
 * Demo screen that drives the QuaveDorConfig SDK by hand: its buttons trigger init, login, role
 * update, payment, logout, a permission test, an H5 page, a gift-code window and several
 * JumperManager jumps. Init, login, pay and logout all share one SdkEventListener, whose callbacks
 * mostly show toasts; a successful logout starts login again. The pay button depends on the static
 * roleInfoVo, which this class only reads. Every lifecycle override calls super first and then
 * forwards the same event to QuaveDorConfig. The back key is routed to sdkExit instead of the
 * default handling.
 */
package com.xl.sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sdk.main.R;
import com.xl.sdklibrary.Manager.JumperManager;
import com.xl.sdklibrary.QuaveDorConfig;
import com.xl.sdklibrary.enums.JumperType;
import com.xl.sdklibrary.listener.SdkEventListener;
import com.xl.sdklibrary.ui.activity.BaseActivity;
import com.xl.sdklibrary.ui.activity.WebActivity;
import com.xl.sdklibrary.ui.window.GiftCodeWindow;
import com.xl.sdklibrary.utils.LogUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.utils.ToastUtils;
import com.xl.sdklibrary.vo.PayInfoVo;
import com.xl.sdklibrary.vo.RoleInfoVo;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Static role shared across the app; the pay button refuses to run while it is null or its
     * role id is empty, so it must be filled before paying.
     */
    public static RoleInfoVo roleInfoVo;

    @Override
    protected String setLayout() {
        return "activity_main";
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initView(View view) {
        // Debug logging is switched on before any click can reach the SDK.
        LogUtils.setIsDebug(true);
        // Init and login both pass the shared listener, so their outcomes come back as toasts from
        // its callbacks.
        findViewById(R.layout.sh_user_center).setOnClickListener(v -> QuaveDorConfig.sdkInit(this, listener));
        findViewById(R.layout.kyzh_loading_view).setOnClickListener(v -> QuaveDorConfig.sdkLogin(this, listener));
        findViewById(R.layout.kyzh_titleview).setOnClickListener(v -> RoleUpdateActivity.start(this));
        findViewById(R.layout.kyzh_spinner_code).setOnClickListener(v -> {
            // Checks run in order, role first and amount second; each failure shows a toast and
            // returns before anything is built.
            if (roleInfoVo == null || StringUtils.stringIsEmpty(roleInfoVo.getRoleId())) {
                ToastUtils.showCustomToast(MainActivity.this, "请先创建角色");
                return;
            }
            // Only emptiness is checked, so the raw text is passed on unparsed; for example "0" or
            // "abc" reaches the SDK as it is.
            String money = ((EditText) findViewById(R.layout.kyzh_dialog_guest_login_view)).getText().toString();
            if (StringUtils.stringIsEmpty(money)) {
                ToastUtils.showCustomToast(MainActivity.this, "请先输入充值金额~");
                return;
            }
            // The order id is the current epoch time in milliseconds as text; for example, a click
            // at millisecond 1234567 gives the order id "1234567".
            PayInfoVo.Builder builder = new PayInfoVo.Builder();
            builder.setRoleId(roleInfoVo.getRoleId())
                    .setServerId(roleInfoVo.getServerId())
                    .setOrderId(System.currentTimeMillis() + "")
                    .setExtInfo("测试")
                    .setMoney(money)
                    .build();
            // Both pay callbacks in the listener are empty, so neither success nor failure shows
            // anything on this screen.
            QuaveDorConfig.sdkPay(this, builder.build(), listener);
        });
        // On success the listener's logoutSuccess immediately opens login again.
        findViewById(R.layout.kyzh_round_view).setOnClickListener(v -> QuaveDorConfig.sdkLogOut(listener));

        findViewById(R.layout.sh_user_band_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the yes/no dialog that sets the call-filter flag and then checks the
                // phone-state permission.
                PhonePermissionInterceptor.getInstance().showPermission();
            }
        });
        findViewById(R.layout.sh_update_warn_dialog).setOnClickListener(v -> {
            // Unlike the other lookups, this one searches the view passed to initView rather than
            // the activity.
            String urlEdit = ((EditText) view.findViewById(R.layout.sh_user_gift)).getText().toString();
            if (StringUtils.stringIsEmpty(urlEdit)) {
                ToastUtils.showCustomToast(MainActivity.this, "请先输入h5链接");
                return;
            }
            // The typed text is used directly as the address, with an empty string as the second
            // argument.
            WebActivity.startWebActivity(urlEdit, "");
        });
        findViewById(R.layout.sh_user_center_band_phone_dialog).setOnClickListener(v -> GiftCodeWindow.getInstance().show());
        //用户安全
        findViewById(R.layout.sh_show_flash_activity).setOnClickListener(v -> {
            // Each jump puts its type under "type" in params and also passes the same type as the
            // first argument; a JSONException from put is rethrown unchecked.
            JSONObject params = new JSONObject();
            try {
                params.put("type", JumperType.account_security.getType());
                JumperManager.getInstance().jumper(JumperType.account_security.getType(), params);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
        //充值记录
        findViewById(R.layout.sh_regist_item).setOnClickListener(v -> {
            // Same pattern as the account-security jump, using the recharge-record type.
            JSONObject params = new JSONObject();
            try {
                params.put("type", JumperType.recharge_record.getType());
                JumperManager.getInstance().jumper(JumperType.recharge_record.getType(), params);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
        //客服中心
        findViewById(R.layout.sh_underage_dialog).setOnClickListener(v -> {
            // Same pattern, using the service-center type.
            JSONObject params = new JSONObject();
            try {
                params.put("type", JumperType.service_center.getType());
                JumperManager.getInstance().jumper(JumperType.service_center.getType(), params);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
        //反馈
        findViewById(R.layout.sh_regist_phone_dialog).setOnClickListener(v -> {
            // Same pattern, using the feedback type.
            JSONObject params = new JSONObject();
            try {
                params.put("type", JumperType.feedback.getType());
                JumperManager.getInstance().jumper(JumperType.feedback.getType(), params);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
        findViewById(R.layout.sh_underage_item).setOnClickListener(v -> {
            JSONObject params = new JSONObject();
            try {
                // The web jump is the only one that adds a "url" key alongside "type".
                params.put("type", JumperType.webType.getType());
                params.put("url", "https://www.baidu.com");
                JumperManager.getInstance().jumper(JumperType.webType.getType(), params);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * One instance serves every SDK call on this screen; the callbacks use MainActivity.this
     * because plain this would mean the anonymous listener.
     */
    private SdkEventListener listener = new SdkEventListener() {
        @Override
        public void initSuccess(int code, String message) {
            ToastUtils.showCustomToast(MainActivity.this, "初始化成功");
        }

        @Override
        public void initFail(int code, String message) {
            ToastUtils.showCustomToast(MainActivity.this, "初始化失败," + message);
        }

        @Override
        public void loginSuccess(String token, String uid) {
            ToastUtils.showCustomToast(MainActivity.this, "登录成功");
        }

        @Override
        public void loginFail(int code, String message) {
            ToastUtils.showCustomToast(MainActivity.this, "登录失败," + message);
        }

        // Payment outcomes produce no toast or log here.
        @Override
        public void payFail(int code, String orderId, String message) {

        }

        @Override
        public void paySuccess(String orderId, String message) {

        }

        @Override
        public void uploadRoleSuccess(int code, String msg) {
            // Role upload reports come from calls made elsewhere with this listener; success both
            // logs and toasts, while failure only logs.
            LogUtils.e("上报角色成功");
            ToastUtils.showCustomToast(MainActivity.this, "角色信息上报成功");
        }

        @Override
        public void uploadRoleFail(int code, String msg) {
            LogUtils.e("上报角色失败");
        }

        @Override
        public void logoutSuccess(int code, String message) {
            // Passes the same listener again, so every logout followed by a login success repeats
            // the login cycle.
            QuaveDorConfig.sdkLogin(MainActivity.this, listener);
        }
    };

    @Override
    public void onBackPressed() {
        // super is not called, so the activity is not finished here; what happens next is left to
        // sdkExit.
        QuaveDorConfig.sdkExit();
    }

    //===============================app 生命周期====================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each hook runs the framework's handling first and then tells the SDK, so the SDK sees
        // events in the activity's own order.
        QuaveDorConfig.onActivityCreated(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        QuaveDorConfig.onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QuaveDorConfig.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QuaveDorConfig.onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        QuaveDorConfig.onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QuaveDorConfig.onActivityDestroyed(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same outState bundle is handed on, so the SDK can add its own entries before the
        // state is kept.
        QuaveDorConfig.onActivitySaveInstanceState(this, outState);
    }
}
