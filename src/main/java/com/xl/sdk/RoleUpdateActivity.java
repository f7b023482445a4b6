/*
 * A demo screen that collects role and server fields from text inputs, reports them to the SDK as
 * either a role creation or a role update, and saves the last reported role as JSON. initView
 * wires the buttons and first calls initRole, which refills the inputs from the saved JSON and at
 * once sends a creation report if every required field is filled. getRoleInfo validates the inputs
 * and builds a new RoleInfoVo on each call. The createRole flag is set before each request and
 * read by the shared listener to pick its toast, and MainActivity.roleInfoVo holds the object the
 * listener saves on success.
 */
package com.xl.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.main.R;
import com.xl.sdklibrary.QuaveDorConfig;
import com.xl.sdklibrary.listener.SdkEventListener;
import com.xl.sdklibrary.ui.activity.BaseActivity;
import com.xl.sdklibrary.utils.GsonUtils;
import com.xl.sdklibrary.utils.SpUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.utils.ToastUtils;
import com.xl.sdklibrary.vo.RoleInfoVo;

public class RoleUpdateActivity extends BaseActivity {

    /**
     * SpUtils key for the JSON of the last role whose upload succeeded; written in
     * uploadRoleSuccess and read back in initRole on the next visit.
     */
    private static final String saveRoleInfo = "save_role_info";

    /**
     * Tells the shared listener which request it is answering: true after createRole, false after
     * roleUpdate. The toast therefore follows whichever button was pressed last.
     */
    private boolean createRole = true;

    /**
     * Opens this screen with an explicit intent and no extras, so all state comes from the saved
     * JSON and the inputs.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RoleUpdateActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected String setLayout() {
        // The layout is given to BaseActivity by name rather than by resource id.
        return "activity_role_update";
    }

    @Override
    protected void initView(View view) {
        TextView tvUpload = view.findViewById(R.layout.sh_user_band_phone);
        TextView tvUpdate = view.findViewById(R.layout.sh_user_center_band_email_dialog);
        ImageView ivBack = view.findViewById(R.layout.kyzh_item_payhistory);
        // Runs before the click listeners are attached and may itself send a creation report built
        // from the restored values.
        initRole(view);
        tvUpload.setOnClickListener(v -> {
            RoleInfoVo roleInfoVo = getRoleInfo(view);
            if (roleInfoVo != null) {
                // Set before the request so that uploadRoleSuccess shows the creation toast.
                createRole = true;
                // Stored before the call because uploadRoleSuccess saves this static, not the
                // object passed to the SDK.
                MainActivity.roleInfoVo = roleInfoVo;
                QuaveDorConfig.createRole(roleInfoVo, listener);
            }
        });
        tvUpdate.setOnClickListener(v -> {
            RoleInfoVo roleInfoVo = getRoleInfo(view);
            if (roleInfoVo != null) {
                createRole = false;
                // Level and power must be plain integers here; anything else only shows a toast.
                // Level "9" becomes "10" and power "100" becomes "110".
                try {
                    // The increments are applied to a fresh object built from the inputs, not
                    // written back to them. With level 9 in the input, every press sends 10 until
                    // the input is edited. After a success the saved JSON holds 10, so the next
                    // visit shows 10.
                    roleInfoVo.setRoleLevel(String.valueOf(Integer.parseInt(roleInfoVo.getRoleLevel()) + 1));
                    roleInfoVo.setRolePower(String.valueOf(Integer.parseInt(roleInfoVo.getRolePower()) + 10));
                } catch (NumberFormatException e) {
                    ToastUtils.showCustomToast(this, "请输入整数的角色等级和战力~");
                    return;
                }
                // The incremented object is what uploadRoleSuccess later saves.
                MainActivity.roleInfoVo = roleInfoVo;
                QuaveDorConfig.roleUpdate(roleInfoVo, listener);
            }
        });
        ivBack.setOnClickListener(v -> finish());
    }

    /**
     * Checks the required fields in a fixed order: role name, role id, power, level, server id,
     * server name. The first empty one shows its toast and returns null, so the user sees one
     * message at a time. Recharge amount and stage are optional and are passed on even when empty.
     */
    private RoleInfoVo getRoleInfo(View view) {
        EditText etUserName = view.findViewById(com.quavedor.demo.R.id.xl_et_input_user_name);
        EditText etUserId = view.findViewById(com.quavedor.demo.R.id.xl_et_input_user_id);
        EditText etRoleAttack = view.findViewById(R.layout.sh_user_unbind_email);
        EditText etRoleLevel = view.findViewById(R.layout.sh_user_privacy_policy_dialog);
        EditText etServerId = view.findViewById(R.layout.sh_ysdk_login);
        EditText etServerName = view.findViewById(R.layout.sh_ysdk_switch_account);
        EditText etRollRechargeAmount = view.findViewById(R.layout.sh_user_modify_pwd);
        EditText etRoleStage = view.findViewById(R.layout.sh_user_unbind_phone);
        String roleName = etUserName.getText().toString();
        if (StringUtils.stringIsEmpty(roleName)) {
            ToastUtils.showCustomToast(this, "请输入角色名~");
            return null;
        }
        String roleId = etUserId.getText().toString();
        if (StringUtils.stringIsEmpty(roleId)) {
            ToastUtils.showCustomToast(this, "请输入角色id~");
            return null;
        }
        String rolePower = etRoleAttack.getText().toString();
        if (StringUtils.stringIsEmpty(rolePower)) {
            ToastUtils.showCustomToast(this, "请输入角色战力~");
            return null;
        }
        String roleLevel = etRoleLevel.getText().toString();
        if (StringUtils.stringIsEmpty(roleLevel)) {
            ToastUtils.showCustomToast(this, "请输入角色等级~");
            return null;
        }
        String serverId = etServerId.getText().toString();
        if (StringUtils.stringIsEmpty(serverId)) {
            ToastUtils.showCustomToast(this, "请输入区服id~");
            return null;
        }
        String serverName = etServerName.getText().toString();
        if (StringUtils.stringIsEmpty(serverName)) {
            ToastUtils.showCustomToast(this, "请输入区服名称~");
            return null;
        }
        String rechargeAmount = etRollRechargeAmount.getText().toString();
        String roleStage = etRoleStage.getText().toString();
        // Builds a new object on each call, so the update handler can change level and power
        // without touching the inputs or earlier requests.
        RoleInfoVo.Builder builder = new RoleInfoVo.Builder();
        builder.setRoleName(roleName).setRoleId(roleId).setRolePower(rolePower)
                .setRoleLevel(roleLevel).setServerId(serverId).setServerName(serverName)
                .setRoleRechargeAmount(rechargeAmount).setRoleStage(roleStage);
        return builder.build();
    }

    /**
     * Does nothing when no role has been saved. Otherwise it copies each non-empty saved field
     * into its input and leaves empty ones as the layout shows them. Any exception thrown while
     * reading or applying the saved data is caught and printed, so the screen still opens.
     */
    private void initRole(View view) {
        try {
            String rinfo = SpUtils.getString(saveRoleInfo);
            if (StringUtils.stringNotEmpty(rinfo)) {
                EditText etUserName = view.findViewById(com.quavedor.demo.R.id.xl_et_input_user_name);
                EditText etUserId = view.findViewById(com.quavedor.demo.R.id.xl_et_input_user_id);
                EditText etRoleAttack = view.findViewById(R.layout.sh_user_unbind_email);
                EditText etRoleLevel = view.findViewById(R.layout.sh_user_privacy_policy_dialog);
                EditText etServerId = view.findViewById(R.layout.sh_ysdk_login);
                EditText etServerName = view.findViewById(R.layout.sh_ysdk_switch_account);
                EditText etRollRechargeAmount = view.findViewById(R.layout.sh_user_modify_pwd);
                EditText etRoleStage = view.findViewById(R.layout.sh_user_unbind_phone);
                RoleInfoVo roleInfo = GsonUtils.fromJson(rinfo, RoleInfoVo.class);
                if (StringUtils.stringNotEmpty(roleInfo.getRoleName())) {
                    etUserName.setText(roleInfo.getRoleName());
                }
                if (StringUtils.stringNotEmpty(roleInfo.getRoleId())) {
                    etUserId.setText(roleInfo.getRoleId());
                }
                if (StringUtils.stringNotEmpty(roleInfo.getRolePower())) {
                    etRoleAttack.setText(roleInfo.getRolePower());
                }
                if (StringUtils.stringNotEmpty(roleInfo.getRoleLevel())) {
                    etRoleLevel.setText(roleInfo.getRoleLevel());
                }
                if (StringUtils.stringNotEmpty(roleInfo.getServerId())) {
                    etServerId.setText(roleInfo.getServerId());
                }
                if (StringUtils.stringNotEmpty(roleInfo.getServerName())) {
                    etServerName.setText(roleInfo.getServerName());
                }
                if (StringUtils.stringNotEmpty(roleInfo.getRoleRechargeAmount())) {
                    etRollRechargeAmount.setText(roleInfo.getRoleRechargeAmount());
                }
                if (StringUtils.stringNotEmpty(roleInfo.getRoleStage())) {
                    etRoleStage.setText(roleInfo.getRoleStage());
                }
                // Re-reads through getRoleInfo so the restored values pass the same validation.
                // Each visit with saved data sends a creation report, and a missing required field
                // only shows a toast.
                RoleInfoVo roleInfoVo = getRoleInfo(view);
                if (roleInfoVo != null) {
                    createRole = true;
                    MainActivity.roleInfoVo = roleInfoVo;
                    QuaveDorConfig.createRole(roleInfoVo, listener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The screen loads nothing beyond what initView and initRole already do.
     */
    @Override
    protected void loadData() {

    }

    /**
     * Shared by the creation and update requests. Only uploadRoleSuccess acts, so all failures and
     * other events are ignored here.
     */
    private SdkEventListener listener = new SdkEventListener() {

        @Override
        public void initSuccess(int code, String msg) {

        }

        @Override
        public void initFail(int code, String msg) {

        }

        @Override
        public void loginSuccess(String token, String uid) {

        }

        @Override
        public void loginFail(int code, String msg) {

        }

        @Override
        public void paySuccess(String orderId, String msg) {

        }

        @Override
        public void payFail(int code, String orderId, String msg) {

        }

        @Override
        public void logoutSuccess(int code, String msg) {
        }

        @Override
        public void uploadRoleSuccess(int code, String msg) {
            if (createRole) {
                ToastUtils.showCustomToast(RoleUpdateActivity.this, "创建角色成功");
            } else {
                ToastUtils.showCustomToast(RoleUpdateActivity.this, "角色升级成功");
            }
            // Saves the object stored in MainActivity.roleInfoVo before the latest request. For an
            // update this is the one carrying the incremented level and power.
            SpUtils.saveString(saveRoleInfo, GsonUtils.toJson(MainActivity.roleInfoVo));
        }

        @Override
        public void uploadRoleFail(int code, String msg) {

        }
    };
}
