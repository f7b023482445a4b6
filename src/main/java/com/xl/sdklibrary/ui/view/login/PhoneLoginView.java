/*
 * Builds the phone-number login form: a phone field with a clear icon, a code field, a send-code
 * button and a submit button. Sending a code calls the verification API. On success it starts a
 * 60-second countdown that disables the button and shows the remaining seconds, then enables it
 * again. Submitting checks that both fields are filled and that the shared protocol flag is set,
 * then calls the phone login API with the listener from setLoginListener. The countdown helper
 * exists only in the closures inside initView and is tied to this view through an attach-state
 * listener.
 */
package com.xl.sdklibrary.ui.view.login;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.Manager.EventApiManager;
import com.xl.sdklibrary.help.CountDownHelper;
import com.xl.sdklibrary.listener.LoginListener;
import com.xl.sdklibrary.listener.SendVerifyListener;
import com.xl.sdklibrary.ui.view.BaseFrameLayout;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.utils.ToastUtils;

/**
 * 手机登录view
 */
public class PhoneLoginView extends BaseFrameLayout {
    /**
     * Read when submit is clicked. It is null until setLoginListener is called and is passed on as
     * it is.
     */
    private LoginListener mListener = null;

    public PhoneLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getLayoutId() {
        return "xl_sdk_view_phone_login";
    }

    @Override
    public void initView(View layoutView) {
        EditText edInputPhone = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_et_input_phone"));
        EditText edInputCode = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_et_code"));
        ImageView ivDelPhoneCode = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_del_phone_code"));
        TextView tvSendCode = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_send_code"));
        TextView tvPhoneLoginEnterGame = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_phone_tv_enter_game"));
        // The activity is read once, when the view is built, and every toast is skipped if it was
        // null. Each view build creates its own countdown helper, stopped when the login dialog
        // closes.
        Activity currentActivity = ActivityCoreManager.getInstance().getCurrentActivity();
        CountDownHelper mCountDownHelper = new CountDownHelper();
        // Only the detach callback does any work. Nothing restarts the countdown when the view is
        // attached again.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mCountDownHelper.removeCountDown();
            }
        });

        edInputPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the phone field has text. Clearing the field
                // with the icon fires this watcher, which hides the icon again.
                if(s != null && StringUtils.stringNotEmpty(s.toString())){
                    ivDelPhoneCode.setVisibility(VISIBLE);
                }else{
                    ivDelPhoneCode.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivDelPhoneCode.setOnClickListener(v -> {
            edInputPhone.setText("");
        });

        tvSendCode.setOnClickListener(v -> {
            // The number is trimmed, so a field holding only spaces counts as empty.
            String phone = edInputPhone.getText().toString().trim();
            // An empty number sends nothing; the toast needs an activity.
            if(StringUtils.stringIsEmpty(phone)){
                if(currentActivity != null){
                    ToastUtils.showCustomToast(currentActivity,ResourceUtils.getInstance().getString("xl_sdk_input_phonenumber_tips"));
                }
                return;
            }

            // Passes the trimmed number. No format check on the number is made here.
            EventApiManager.getInstance().sendPhoneLoginCode(1, phone, new SendVerifyListener() {
                @Override
                public void sendSuccess(String message) {
                    // The countdown starts at 60, and the callback receives the remaining seconds.
                    // At 42 the button is disabled and reads "42s"; at 0 or below it shows the
                    // send-again text and is enabled again. The countdown starts before the
                    // success toast is shown.
                    mCountDownHelper.startCountDown(60, seconds -> {
                        if (seconds <= 0) {
                            tvSendCode.setText( ResourceUtils.getInstance().getString("xl_sdk_send_again_tips"));
                            tvSendCode.setEnabled(true);
                            return;
                        }
                        tvSendCode.setEnabled(false);
                        tvSendCode.setText(seconds + "s");
                    });

                    if(currentActivity != null){
                        // Shows the message text delivered with the success, not a local string.
                        ToastUtils.showCustomToast(currentActivity,message);
                    }
                }

                @Override
                public void sendFail(int code, String message) {
                    // On failure no countdown starts and the button stays enabled, so the user can
                    // retry at once.
                    if(currentActivity != null){
                        ToastUtils.showCustomToast(currentActivity,message);
                    }
                }
            });
        });

        tvPhoneLoginEnterGame.setOnClickListener(v -> {
            // Both values are trimmed before the empty check, so input made only of whitespace is
            // treated as missing.
            String phone = edInputPhone.getText().toString().trim();
            String code = edInputCode.getText().toString().trim();

            if(StringUtils.stringIsEmpty(phone) || StringUtils.stringIsEmpty(code)){
                if(currentActivity != null){
                    ToastUtils.showCustomToast(currentActivity,ResourceUtils.getInstance().getString("xl_sdk_please_input_phone_code_tips"));
                }
                return;
            }

            // The shared flag is checked only after both fields are filled.
            if(!ConstantUtils.protocolSelected){
                if(currentActivity != null){
                    ToastUtils.showCustomToast(currentActivity,ResourceUtils.getInstance().getString("xl_sdk_check_protocol_link"));
                }
                return;
            }

            // The code field is not tied to the countdown state, so any non-empty code is
            // submitted with the number.
            EventApiManager.getInstance().PhoneLogin(phone,code,mListener);
        });

    }

    @Override
    public void initData() {

    }


    /**
     * Replaces any earlier listener and applies only to clicks made after the call.
     */
    public void setLoginListener(LoginListener loginListener){
        this.mListener = loginListener;
    }
}
