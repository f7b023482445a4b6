/*
 * Builds the quick-register form, which asks only for a password and its confirmation and
 * generates the account name itself. initView sets up two separate password fields. Each has an
 * eye icon that switches between plain and masked display and is shown only while its field has
 * text. The register button checks, in order, a minimum length of six, that both entries match,
 * and the shared protocol flag, and stops at the first failure with a toast. On success it creates
 * a fresh account ID with randomID and calls the register API with both passwords and the listener
 * from setListener.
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
import com.xl.sdklibrary.listener.LoginListener;
import com.xl.sdklibrary.ui.view.BaseFrameLayout;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.utils.ToastUtils;

import java.util.Locale;
import java.util.Random;

/**
 * 账号注册view
 */
public class AccountRegisterView extends BaseFrameLayout {
    /**
     * Passed to the register call at click time, so it can be set after initView runs. It is null
     * until setListener is called.
     */
    private LoginListener mListener = null;

    public AccountRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getLayoutId() {
        return "xl_sdk_view_account_register";
    }

    @Override
    public void initView(View layoutView) {
        ImageView ivControlPasswordEyes = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_control_user_name_eyes"));
        EditText edPassword = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_et_input_password_register"));
        ImageView ivControlPasswordAgainEyes = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_control_user_id_eyes"));
        EditText edPasswordAgain = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_et_input_password_register_again"));
        TextView tvAccountRegister = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_register_account"));

        // A selected eye means plain-text display. Each field's starting mode comes from its
        // icon's initial state in the layout; that state is applied to the field and written back
        // so the icon and the field agree.
        boolean isPasswordSelected = ivControlPasswordEyes.isSelected();
        initControlEyes(isPasswordSelected,edPassword);
        ivControlPasswordEyes.setSelected(isPasswordSelected);

        // The confirmation field has its own icon and state, so toggling one field never changes
        // the other.
        boolean isPasswordAgainSelected = ivControlPasswordAgainEyes.isSelected();
        initControlEyes(isPasswordAgainSelected,edPasswordAgain);
        ivControlPasswordAgainEyes.setSelected(isPasswordAgainSelected);

        edPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The eye icon is visible only while this field has text.
                if(s != null && !StringUtils.stringIsEmpty(s.toString())){
                    ivControlPasswordEyes.setVisibility(VISIBLE);
                }else{
                    ivControlPasswordEyes.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivControlPasswordEyes.setOnClickListener(v -> {
            boolean wasSelected = ivControlPasswordEyes.isSelected();
            initControlEyes(!wasSelected, edPassword);
            ivControlPasswordEyes.setSelected(!wasSelected);
            // Puts the caret after the last character once the display mode has switched.
            edPassword.setSelection(edPassword.getText().toString().length());
        });

        edPasswordAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s != null && !StringUtils.stringIsEmpty(s.toString())){
                    ivControlPasswordAgainEyes.setVisibility(VISIBLE);
                }else{
                    ivControlPasswordAgainEyes.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivControlPasswordAgainEyes.setOnClickListener(v -> {
            boolean wasSelected = ivControlPasswordAgainEyes.isSelected();
            initControlEyes(!wasSelected, edPasswordAgain);
            ivControlPasswordAgainEyes.setSelected(!wasSelected);
            edPasswordAgain.setSelection(edPasswordAgain.getText().toString().length());
        });

        // Read once at build time. Only the protocol toast below depends on it.
        Activity currentActivity = ActivityCoreManager.getInstance().getCurrentActivity();

        tvAccountRegister.setOnClickListener(v -> {
            String password = edPassword.getText().toString();
            String passwordAgain = edPasswordAgain.getText().toString();

            // Length counts the characters of the untrimmed text. "abc12" (5) is rejected and
            // "abc123" (6) goes on. Only this lower bound is checked here.
            if(password.length() < 6){
                // This toast and the next use the view's own context, so they still show when no
                // current activity was found at build time.
                ToastUtils.showCustomToast(getContext(),ResourceUtils.getInstance().getString("xl_sdk_password_limit_error"));
                return;
            }

            // The comparison is exact, including case and spaces. For example, "abc123" and
            // "abc123 " differ, so the submit stops here.
            if(!password.equals(passwordAgain)){
                ToastUtils.showCustomToast(getContext(),ResourceUtils.getInstance().getString("xl_sdk_password_inconformity"));
                return;
            }

            // The shared flag is checked last, so input errors are reported before a missing
            // protocol agreement.
            if(!ConstantUtils.protocolSelected){
                if(currentActivity != null){
                    ToastUtils.showCustomToast(currentActivity,ResourceUtils.getInstance().getString("xl_sdk_check_protocol_link"));
                }
                return;
            }

            // A new ID is made on every click that reaches this point, so retrying after a failed
            // request sends a different account name.
            String accountID = randomID();
            accountID = accountID.replace("-", "M");
            // Both entries are sent, and by this point they are known to be equal.
            EventApiManager.getInstance().registerAccount(accountID,password,passwordAgain,mListener);

        });

    }

    @Override
    public void initData() {

    }

    /**
     * 控制密码显示与隐藏
     */
    private void initControlEyes(Boolean flag,EditText editText){
        // true shows the characters through HideReturnsTransformationMethod; false masks them with
        // PasswordTransformationMethod.
        if(flag){
            //显示密码
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else{
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Builds "SW", then the current epoch seconds, then six random digits. For example, 1700000000
     * seconds with 004205 gives "SW1700000000004205", 18 characters, within the login field's 20.
     */
    private String randomID() {

        StringBuilder accountID = new StringBuilder("");
        accountID.append("SW");

        // These are whole seconds since the epoch, so two IDs made in the same second differ only
        // in the random suffix.
        long timeSeconds = System.currentTimeMillis() / 1000L;

        accountID.append(timeSeconds);

        // 创建Random类对象
        Random random = new Random();

        // nextInt(1000000) gives a value from 0 to 999999, and %06d pads it to exactly six digits,
        // so 42 becomes "000042". Locale.US keeps the digits ASCII whatever the device locale is.
        int randomNumber = random.nextInt(1000000);
        accountID.append(String.format(Locale.US, "%06d", randomNumber));

        return accountID.toString();
    }

    /**
     * Replaces any earlier listener and applies only to clicks made after the call.
     */
    public void setListener(LoginListener listener){
        this.mListener = listener;
    }
}
