/*
 * Shows the last logged-in account with two actions. "Enter game" calls
 * EventApiManager.historyLogin with the stored token and relays each result to the caller's
 * LoginListener. "Other account" reports sdkNormalLogin and closes. The dialog does not dismiss
 * itself on success but does on failure, and Back reports a canceled login.
 */
package com.xl.sdklibrary.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.xl.sdklibrary.Manager.EventApiManager;
import com.xl.sdklibrary.enums.SdkEventCode;
import com.xl.sdklibrary.listener.LoginListener;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.vo.UserDetailVo;
import com.xl.sdklibrary.vo.UserVo;

/**
 * 历史账号登录: 显示上次登录的账号，"进入游戏"用保存的 token 登录，"其他账号"走 SDK 登录弹窗
 */
public class HistoryLoginDialog extends BaseLimitDialog {

    private LoginListener loginListener = null;
    private UserDetailVo mUserDetailVo = null;
    private String mToken = "";

    public HistoryLoginDialog(Activity activity, UserDetailVo userDetailVo, String token, LoginListener listener) {
        super(activity);
        mUserDetailVo = userDetailVo;
        mToken = token;
        loginListener = listener;
    }

    @Override
    protected void initView(View mRootView) {
        TextView tvAccount = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_history_account"));
        TextView tvEnterGame = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_history_enter_game"));
        TextView tvOtherLogin = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_history_other_login"));

        // With no user detail the account text keeps the layout default. An empty user name falls
        // back to the login uid: for example, user name "" with uid "1001" shows "1001".
        if (mUserDetailVo != null) {
            tvAccount.setText(StringUtils.stringNotEmpty(mUserDetailVo.getUser_name())
                    ? mUserDetailVo.getUser_name() : mUserDetailVo.getLogin_uid());
        }

        tvEnterGame.setOnClickListener(view -> {
            // Disabled before the request so that further taps cannot start a second history login
            // while one is in progress.
            tvEnterGame.setEnabled(false);
            EventApiManager.getInstance().historyLogin(mToken, new LoginListener() {
                @Override
                public void loginSuccess(UserVo vo, String errorMsg) {
                    // 成功后由登录流程关闭弹窗
                    if (loginListener != null) {
                        loginListener.loginSuccess(vo, errorMsg);
                    }
                }

                @Override
                public void loginFail(int errorCode, String errorMsg) {
                    // token 已失效，关闭后由登录流程打开登录弹窗
                    dismiss();
                    if (loginListener != null) {
                        loginListener.loginFail(errorCode, errorMsg);
                    }
                }

                @Override
                public void sdkNormalLogin() {
                    // Relayed without dismissing, unlike loginFail.
                    if (loginListener != null) {
                        loginListener.sdkNormalLogin();
                    }
                }
            });
        });

        tvOtherLogin.setOnClickListener(view -> {
            // The listener is told first, then the dialog closes.
            if (loginListener != null) {
                loginListener.sdkNormalLogin();
            }
            dismiss();
        });
    }

    @Override
    protected String setLayout() {
        return "xl_sdk_dialog_history_login";
    }

    /**
     * 返回键视为取消登录
     */
    @Override
    public void onBackPressed() {
        // Reports a loginFail with the loginCancel code and tip text before the base back handling
        // runs.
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
