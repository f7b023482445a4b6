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
     * Passed to registerAccount when the register button is tapped; it stays null unless
     * setListener is called first.
     */
    private LoginListener mListener = null;

    public AccountRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getLayoutId() {
        return "xl_sdk_view_account_register";
    }

    /**
     * The two fields here are the entry and the confirmation of the same secret. Each has its own
     * eye icon that toggles its masking on its own.
     */
    @Override
    public void initView(View layoutView) {
        ImageView ivControlNameEyes = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_control_user_name_eyes"));
        EditText edUserName = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_et_input_password_register"));
        ImageView ivControlPwdEyes = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_control_user_id_eyes"));
        EditText edUserPwd = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_et_input_password_register_again"));
        TextView tvAccountRegister = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_register_account"));

        // Each field is masked or shown to match the selected state of its own eye icon.
        boolean isSelected = ivControlNameEyes.isSelected();
        initControlEyes(isSelected,edUserName);
        ivControlNameEyes.setSelected(isSelected);

        boolean isSelected1 = ivControlPwdEyes.isSelected();
        initControlEyes(isSelected1,edUserPwd);
        ivControlPwdEyes.setSelected(isSelected1);

        edUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s != null && !StringUtils.stringIsEmpty(s.toString())){
                    ivControlNameEyes.setVisibility(VISIBLE);
                }else{
                    ivControlNameEyes.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivControlNameEyes.setOnClickListener(v -> {
            boolean isSelected2 = ivControlNameEyes.isSelected();
            initControlEyes(!isSelected2, edUserName);
            ivControlNameEyes.setSelected(!isSelected2);
            // The cursor is moved back to the end after the transformation changes.
            edUserName.setSelection(edUserName.getText().toString().length());
        });

        edUserPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s != null && !StringUtils.stringIsEmpty(s.toString())){
                    ivControlPwdEyes.setVisibility(VISIBLE);
                }else{
                    ivControlPwdEyes.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivControlPwdEyes.setOnClickListener(v -> {
            boolean isSelected2 = ivControlPwdEyes.isSelected();
            initControlEyes(!isSelected2, edUserPwd);
            ivControlPwdEyes.setSelected(!isSelected2);
            edUserPwd.setSelection(edUserPwd.getText().toString().length());
        });

        Activity currentActivity = ActivityCoreManager.getInstance().getCurrentActivity();

        tvAccountRegister.setOnClickListener(v -> {
            String userName = edUserName.getText().toString();
            String userPwd = edUserPwd.getText().toString();

            // Only the first field's length is checked, with a minimum of 6 characters; the second
            // field just has to match it exactly.
            if(userName.length() < 6){
                ToastUtils.showCustomToast(getContext(),ResourceUtils.getInstance().getString("xl_sdk_password_limit_error"));
                return;
            }

            // The match is exact and case-sensitive, with no trimming, so a trailing space makes
            // the two fields differ.
            if(!userName.equals(userPwd)){
                ToastUtils.showCustomToast(getContext(),ResourceUtils.getInstance().getString("xl_sdk_password_inconformity"));
                return;
            }

            // Registration is blocked until the shared protocol consent flag is set, the same rule
            // the login views use.
            if(!ConstantUtils.protocolSelected){
                if(currentActivity != null){
                    ToastUtils.showCustomToast(currentActivity,ResourceUtils.getInstance().getString("xl_sdk_check_protocol_link"));
                }
                return;
            }

            // A new ID is made on every tap, so tapping again sends a different account ID.
            String accountID = randomID();
            // Any '-' in the ID becomes 'M'.
            accountID = accountID.replace("-", "M");
            EventApiManager.getInstance().registerAccount(accountID,userName,userPwd,mListener);

        });

    }

    @Override
    public void initData() {

    }

    /**
     * 控制密码显示与隐藏
     */
    private void initControlEyes(Boolean flag,EditText editText){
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

        long timeMillis = System.currentTimeMillis() / 1000L;

        accountID.append(timeMillis);

        // 创建Random类对象
        Random random = new Random();

        int randomNumber = random.nextInt(1000000);
        accountID.append(String.format(Locale.US, "%06d", randomNumber));

        return accountID.toString();
    }

    public void setListener(LoginListener listener){
        this.mListener = listener;
    }
}
