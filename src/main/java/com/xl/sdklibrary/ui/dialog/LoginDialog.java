/*
 * Connects one LoginTabView to three login views. Each tab change shows the view whose index
 * matches and hides the other two, and phone login is selected when the view is built. All three
 * views get the same LoginListener, and Back reports a loginCancel failure through it before the
 * base back handling runs.
 */
package com.xl.sdklibrary.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.xl.sdklibrary.enums.SdkEventCode;
import com.xl.sdklibrary.listener.LoginListener;
import com.xl.sdklibrary.ui.view.login.AccountLoginView;
import com.xl.sdklibrary.ui.view.login.AccountRegisterView;
import com.xl.sdklibrary.ui.view.login.LoginTabView;
import com.xl.sdklibrary.ui.view.login.PhoneLoginView;
import com.xl.sdklibrary.utils.ResourceUtils;

/**
 * SDK 登录弹窗: 头部选择手机登录 / 账号登录 / 快速注册，下方显示对应的登录view和协议。
 * 各登录view自己发请求，结果回调给 LoginListener。
 */
public class LoginDialog extends BaseLimitDialog {

    private LoginListener loginListener = null;

    public LoginDialog(Activity activity, LoginListener listener) {
        super(activity);
        loginListener = listener;
    }

    @Override
    protected void initView(View mRootView) {
        LoginTabView loginTabView = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_login_tab_view"));
        PhoneLoginView phoneLoginView = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_phone_login_view"));
        AccountLoginView accountLoginView = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_account_login_view"));
        AccountRegisterView accountRegisterView = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_account_register_view"));

        phoneLoginView.setLoginListener(loginListener);
        accountLoginView.setLoginListener(loginListener);
        accountRegisterView.setListener(loginListener);

        // An index that matches none of the three constants hides all three views.
        loginTabView.setListener(index -> {
            phoneLoginView.setVisibility(index == LoginTabView.phoneLoginIndex ? View.VISIBLE : View.GONE);
            accountLoginView.setVisibility(index == LoginTabView.accountLoginIndex ? View.VISIBLE : View.GONE);
            accountRegisterView.setVisibility(index == LoginTabView.accountRegisterIndex ? View.VISIBLE : View.GONE);
        });
        loginTabView.selectedTab(LoginTabView.phoneLoginIndex);
    }

    @Override
    protected String setLayout() {
        return "xl_sdk_dialog_login";
    }

    /**
     * 返回键视为取消登录
     */
    @Override
    public void onBackPressed() {
        // Reports the cancel before super.onBackPressed, so the listener hears about it while the
        // dialog is still showing.
        if (loginListener != null) {
            loginListener.loginFail(SdkEventCode.loginCancel.getCode(),
                    ResourceUtils.getInstance().getString("xl_sdk_login_cancel_tips"));
        }
        super.onBackPressed();
    }

    @Override
    protected boolean clickCancelOutSize() {
        return false;
    }
}
