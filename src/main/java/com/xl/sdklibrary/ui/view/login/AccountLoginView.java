/*
 * Builds the account-and-password login form. It sets up helpers for the two input fields, a link
 * that jumps to password change, and a submit button that validates input before calling the
 * account login API. All wiring happens in initView, which reads the current activity once so that
 * later toasts go to it, and skips the toasts when it was null. On submit, the form checks in
 * order that both fields are filled, that the account fits the format rule, and that the shared
 * protocol flag is set. The first check that fails shows its toast and stops the submit.
 */
package com.xl.sdklibrary.ui.view.login;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.Manager.EventApiManager;
import com.xl.sdklibrary.Manager.JumperManager;
import com.xl.sdklibrary.enums.JumperType;
import com.xl.sdklibrary.listener.LoginListener;
import com.xl.sdklibrary.ui.view.BaseFrameLayout;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.LogUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 账号密码登录view
 */
public class AccountLoginView extends BaseFrameLayout {
    /**
     * Read when the submit button is clicked, not captured at build time, so a listener set after
     * initView is still used. It stays null if setLoginListener is never called, and is then
     * passed on as null.
     */
    private LoginListener loginListener = null;

    public AccountLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getLayoutId() {
        return "xl_sdk_view_account_login";
    }

    @Override
    public void initView(View layoutView) {
        EditText edInputAccount = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_et_input_account"));
        EditText edInputPassword = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_et_input_password"));
        ImageView ivDelAccount = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_del_account_code"));
        ImageView ivControlEyes = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_control_eyes"));
        TextView tvForgetPwd = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_forget_password"));
        TextView tvAccountLoginEnterGame = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_account_tv_enter_game"));

        // A selected eye icon means the password is shown in plain text. At build time the icon's
        // initial state from the layout is applied to the field and written back, so the icon and
        // the field start out in agreement.
        boolean isSelected = ivControlEyes.isSelected();
        initControlEyes(isSelected,edInputPassword);
        ivControlEyes.setSelected(isSelected);

        // Fetched once here. The click handlers below use this captured value, so a toast goes to
        // the activity that was current when the view was built, not when the button was clicked.
        Activity currentActivity = ActivityCoreManager.getInstance().getCurrentActivity();


        tvForgetPwd.setOnClickListener(v -> {
            // Jumps to the password-change screen and passes the same type value again inside the
            // JSON built by getJson.
            JumperManager.getInstance().jumper(JumperType.changePassword.getType(),getJson());
        });

        edInputAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the account field holds text. It disappears once
                // the field is empty, whether the user deleted the text by typing or by pressing
                // the icon.
                if(s != null && !StringUtils.stringIsEmpty(s.toString())){
                    ivDelAccount.setVisibility(VISIBLE);
                }else{
                    ivDelAccount.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivDelAccount.setOnClickListener(v -> {
            // Setting empty text fires the watcher above, which then hides this icon.
            edInputAccount.setText("");
        });

        edInputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule for the eye icon: it is hidden whenever the password field is empty.
                if(s != null && !StringUtils.stringIsEmpty(s.toString())){
                    ivControlEyes.setVisibility(VISIBLE);
                }else{
                    ivControlEyes.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivControlEyes.setOnClickListener(v -> {
            boolean wasSelected = ivControlEyes.isSelected();
            initControlEyes(!wasSelected, edInputPassword);
            ivControlEyes.setSelected(!wasSelected);
            // Puts the caret back after the last character once the display mode has switched. For
            // a 9-character password, the selection is set to 9.
            edInputPassword.setSelection(edInputPassword.getText().toString().length());
        });

        tvAccountLoginEnterGame.setOnClickListener(v -> {
            // Both values are used untrimmed. A leading or trailing space in the account makes it
            // fail checkAccount, while a space in the password is sent as typed.
            String userName = edInputAccount.getText().toString();
            String password = edInputPassword.getText().toString();
            if(StringUtils.stringIsEmpty(userName) || StringUtils.stringIsEmpty(password)){
                if (currentActivity != null){
                    ToastUtils.showCustomToast(currentActivity,ResourceUtils.getInstance().getString("xl_sdk_please_input_account_password_tips"));
                }
                return;
            }

            // Examples: "abc_12" passes with six characters, "abc12" fails because it has only
            // five, and "user-1" fails because a hyphen is not in the allowed set.
            if(!checkAccount(userName)){
                if(currentActivity != null){
                    ToastUtils.showCustomToast(currentActivity,ResourceUtils.getInstance().getString("xl_sdk_account_format_error"));
                }
               return;
            }

            // This global flag from ConstantUtils is checked only after the inputs pass, so a user
            // with bad input sees the input error first.
            if(!ConstantUtils.protocolSelected){
                if(currentActivity != null){
                    ToastUtils.showCustomToast(currentActivity,ResourceUtils.getInstance().getString("xl_sdk_check_protocol_link"));
                }
                return;
            }

            // Reached only when all three checks pass. The result goes to loginListener as it is
            // at this moment, possibly null.
            EventApiManager.getInstance().AccountLogin(userName,password,loginListener);
        });

    }

    /**
     * Builds {"type": <change-password type>}. If put throws, the error is logged and the object
     * is returned anyway, possibly without the key.
     */
    private JSONObject getJson() {
        JSONObject json=new JSONObject();
        try {
            json.put("type",JumperType.changePassword.getType());
        } catch (Exception e) {
            LogUtils.e("error = "+e.getMessage());
        }
        return json;
    }

    @Override
    public void initData() {

    }


    /**
     * 控制密码显示与隐藏
     */
    private void initControlEyes(Boolean flag,EditText editText){
        // true selects HideReturnsTransformationMethod, which shows the characters; false selects
        // the password mask.
        if(flag){
            //显示密码
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else{
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * 检测账号是否为6~20位的字母、数字或下划线
     */
    private boolean checkAccount(String account){
        // The pattern is compiled on each call. matches() tests the whole account, so a single
        // character other than a letter, digit or underscore anywhere in it causes rejection.
        Pattern pattern = Pattern.compile("^[0-9A-Za-z_]{6,20}$");
        Matcher matcher = pattern.matcher(account);
        return matcher.matches();
    }

    public void setLoginListener(LoginListener loginListener){
        this.loginListener = loginListener;
    }
}
