/*
 * Password reset dialog. The user enters a phone number, asks for an SMS code, then enters the
 * code and a new password. Sending the code calls sendPhoneLoginCode; on success, a 60-second
 * CountDownHelper countdown disables the send button and shows the seconds left. The submit button
 * checks the three fields and passes the trimmed values to changeNewPassword. The back button
 * returns to normal login through LoginListener, and dismissing the dialog stops the countdown.
 */
package com.xl.sdklibrary.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.Manager.EventApiManager;
import com.xl.sdklibrary.help.CountDownHelper;
import com.xl.sdklibrary.listener.LoginListener;
import com.xl.sdklibrary.listener.SendVerifyListener;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.utils.ToastUtils;

/**
 * 忘记密码
 */
public class ChangePasswordDialog extends BaseLimitDialog {

    /**
     * May be null; the back button then only closes the dialog.
     */
    private LoginListener loginListener = null;

    public ChangePasswordDialog(Context context, LoginListener listener) {
        super(context);
        this.loginListener = listener;
    }

    @Override
    protected String setLayout() {
        return "xl_sdk_view_forget_password";
    }

    @Override
    protected boolean clickCancelOutSize() {
        return false;
    }

    @Override
    protected void initView(View view) {
        // The current activity is read once, when the views are set up, and all later code-sending
        // toasts use it; if it is null, those toasts are skipped.
        Activity topActivity = ActivityCoreManager.getInstance().getCurrentActivity();
        EditText etPhoneInput = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_forget_et_input_phone"));
        EditText etCodeInput = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_et_verify"));
        EditText etPasswordInput = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_forget_et_input_password"));
        ImageView ivDelPhone = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_forget_iv_del_phone_code"));
        ImageView ivEyes = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_eyes"));
        TextView tvSendCode = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_code"));
        TextView btnEnterGame = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_forget_phone_tv_enter_game"));
        //默认密码不可见
        boolean isSeePassword = ivEyes.isSelected();
        initControlEyes(isSeePassword, etPasswordInput);
        ivEyes.setSelected(isSeePassword);
        ImageView ivBack = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_forget_back"));

        // Asks the listener to show the normal login before this dialog closes.
        ivBack.setOnClickListener(v -> {
            if (loginListener != null){
                loginListener.sdkNormalLogin();
            }
            dismiss();
        });

        etPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && !StringUtils.stringIsEmpty(s.toString())) {
                    ivDelPhone.setVisibility(View.VISIBLE);
                } else {
                    ivDelPhone.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Toggles between plain and masked text. The cursor is then moved back to the end, because
        // changing the transformation method can reset it.
        ivEyes.setOnClickListener(v -> {
            boolean isVisible = ivEyes.isSelected();
            initControlEyes(!isVisible, etPasswordInput);
            ivEyes.setSelected(!isVisible);
            int length = etPasswordInput.getText().toString().length();
            etPasswordInput.setSelection(length);
        });
        // One helper per dialog, shared by every send tap, so resending after the countdown reuses
        // the same timer; closing the dialog stops it.
        CountDownHelper countDownHelper = new CountDownHelper();
        setOnDismissListener(dialog -> countDownHelper.removeCountDown());
        //点击发送验证码
        tvSendCode.setOnClickListener(v -> {
            String phone = etPhoneInput.getText().toString().trim();
            // An empty number sends nothing; the toast needs a current activity.
            if (StringUtils.stringIsEmpty(phone)) {
                if (topActivity != null) {
                    ToastUtils.showCustomToast(topActivity, ResourceUtils.getInstance().getString("xl_sdk_input_phonenumber_tips"));
                }
                return;
            }
            //发送验证码，调起服务器接口
            EventApiManager.getInstance().sendPhoneLoginCode(2, phone, new SendVerifyListener() {
                @Override
                public void sendSuccess(String msg) {
                    // The callback gets the seconds left. For example, at 45 it shows "45s" with
                    // the button disabled; at 0 or below it shows the resend text and enables the
                    // button.
                    countDownHelper.startCountDown(60L, time -> {
                        if (time <= 0) {
                            tvSendCode.setText(ResourceUtils.getInstance().getString("xl_sdk_send_again_tips"));
                            tvSendCode.setEnabled(true);
                        } else {
                            tvSendCode.setEnabled(false);
                            tvSendCode.setText(time + "s");
                        }
                    });
                    if (topActivity != null) {
                        ToastUtils.showCustomToast(topActivity, msg);
                    }
                }

                @Override
                public void sendFail(int code, String msg) {
                    if (topActivity != null) {
                        ToastUtils.showCustomToast(topActivity, msg);
                    }
                }
            });
        });
        // The three fields are checked in order, and only the first empty one gets a toast.
        btnEnterGame.setOnClickListener(v -> {
            Editable phoneEdit = etPhoneInput.getText();
            Editable verifyCodeEdit = etCodeInput.getText();
            Editable passwordEdit = etPasswordInput.getText();
            if (phoneEdit == null || StringUtils.stringIsEmpty(phoneEdit.toString())) {
                ToastUtils.showCustomToast(getContext(), ResourceUtils.getInstance().getString("xl_sdk_input_phonenumber_tips"));
                return;
            }
            if (verifyCodeEdit == null || StringUtils.stringIsEmpty(verifyCodeEdit.toString())) {
                ToastUtils.showCustomToast(getContext(), ResourceUtils.getInstance().getString("xl_sdk_please_input_verify_code"));
                return;
            }
            if (passwordEdit == null || StringUtils.stringIsEmpty(passwordEdit.toString())) {
                ToastUtils.showCustomToast(getContext(), ResourceUtils.getInstance().getString("xl_sdk_please_input_new_password"));
                return;
            }
            //请求接口修改密码
            EventApiManager.getInstance().changeNewPassword(phoneEdit.toString().trim(), verifyCodeEdit.toString().trim(), passwordEdit.toString().trim());
        });
    }


    /**
     * 控制明密文切换 true = 明文(show password) , false = 密文
     */
    private void initControlEyes(Boolean isSeePassword, EditText etPassword) {
        // true shows the plain text, false masks it with dots.
        if (isSeePassword) {
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
