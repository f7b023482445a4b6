/*
 * Offers a choice between the ordinary SDK login and a quick login that goes through another app.
 * The ordinary button calls sdkNormalLogin and closes the dialog. The quick button asks
 * JumperManager whether the jump can happen; if so, it opens AuthLoginActivity with the same
 * LoginListener, reports a click event and leaves this dialog open. A show event is reported when
 * the view is built, and Back reports a login cancel before closing.
 */
package com.xl.sdklibrary.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.xl.sdklibrary.Manager.JumperManager;
import com.xl.sdklibrary.enums.SdkEventCode;
import com.xl.sdklibrary.listener.JumperAppListener;
import com.xl.sdklibrary.listener.LoginListener;
import com.xl.sdklibrary.report.EventTrackRequest;
import com.xl.sdklibrary.ui.activity.AuthLoginActivity;
import com.xl.sdklibrary.utils.ResourceUtils;

public class QuickLogin extends BaseLimitDialog {

    private LoginListener loginListener = null;
    private QuickLogin quickLogin = null;

    public QuickLogin(Context context, LoginListener listener) {
        super(context);
        loginListener = listener;
    }

    @Override
    protected void initView(View mRootView) {
        TextView otherLogin = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_jump_other_login"));
        TextView tvQuickLogin = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_jump_quick_login"));

        otherLogin.setOnClickListener(view -> {
            if (loginListener != null){
                loginListener.sdkNormalLogin();
            }
            dismiss();
        });
        tvQuickLogin.setOnClickListener(view -> {
            JumperManager.getInstance().jumperAppLogin(new JumperAppListener() {
                @Override
                public void jumper() {
                    AuthLoginActivity.startAuthActivity(loginListener);
                    // The button's current text is sent as the click label.
                    EventTrackRequest.reportLoginPageClickEvent("一键登录弹窗", tvQuickLogin.getText().toString());
                }

                // When the jump is not possible nothing happens and the dialog stays up.
                @Override
                public void noJumper() {
                }
            });
        });
        EventTrackRequest.reportLoginShowEvent("一键登录");
    }

    @Override
    protected String setLayout() {
        return "xl_sdk_dialog_quick_login";
    }

    @Override
    public void onBackPressed() {
        if(loginListener != null){
            // Fails the login with the loginCancel code and cancel text, so the caller learns that
            // the dialog was backed out of.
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
