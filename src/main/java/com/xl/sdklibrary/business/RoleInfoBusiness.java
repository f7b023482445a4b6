/*
 * Uploads a game role's details for the logged-in user. updateRoleInfo puts the role fields into a
 * JSON object and fills an empty level, power, recharge amount or stage with "0". It then adds the
 * uid, app id and login key and passes the text through ToolsUtils.aesEcb. EventApiManager sends
 * the result with the user's token. A null role or no saved user reports uploadRoleFail instead.
 */
package com.xl.sdklibrary.business;

import com.xl.sdklibrary.Manager.EventApiManager;
import com.xl.sdklibrary.Manager.MetaInfoManager;
import com.xl.sdklibrary.enums.SdkEventCode;
import com.xl.sdklibrary.listener.SdkEventListener;
import com.xl.sdklibrary.utils.LogUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.utils.ToolsUtils;
import com.xl.sdklibrary.utils.UserInfoJsonUtils;
import com.xl.sdklibrary.vo.RoleInfoVo;
import com.xl.sdklibrary.vo.UserVo;

import org.json.JSONObject;

public class RoleInfoBusiness {

    private static volatile RoleInfoBusiness roleInfoBusiness;

    /**
     * Double-checked locking; the lock is taken on LoginBusiness.class, the same monitor that
     * singleton uses.
     */
    public static RoleInfoBusiness getInstance() {
        if (roleInfoBusiness == null) {
            synchronized (LoginBusiness.class) {
                if (roleInfoBusiness == null) {
                    roleInfoBusiness = new RoleInfoBusiness();
                }
            }
        }
        return roleInfoBusiness;
    }

    private RoleInfoBusiness() {
    }

    /**
     * type is sent unchanged in the "type" field, and listener is handed to EventApiManager for
     * the upload result.
     */
    public void updateRoleInfo(RoleInfoVo vo, int type, SdkEventListener listener) {
        if (vo == null) {
            if (listener != null) {
                listener.uploadRoleFail(SdkEventCode.updateRoleFail.getCode(), ResourceUtils.getInstance().getString("xl_sdk_role_info_is_null"));
            }
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("role_name", vo.getRoleName());
            jsonObject.put("charid", vo.getRoleId());
            jsonObject.put("serverid", vo.getServerId());
            jsonObject.put("servername", vo.getServerName());
            String roleLevel = vo.getRoleLevel();
            // For example, a null or empty level is sent as "0", while "35" stays "35".
            jsonObject.put("level", StringUtils.stringIsEmpty(roleLevel) ? "0" : roleLevel);
            String rolePower = vo.getRolePower();
            jsonObject.put("power", StringUtils.stringIsEmpty(rolePower) ? "0" : rolePower);
            String roleRechargeAmount = vo.getRoleRechargeAmount();
            jsonObject.put("roleRechargeAmount", StringUtils.stringIsEmpty(roleRechargeAmount) ? "0" : roleRechargeAmount);
            String roleStage = vo.getRoleStage();
            jsonObject.put("roleStage", StringUtils.stringIsEmpty(roleStage) ? "0" : roleStage);
            // The uid is added only when a user is saved. Without one, the request is not sent at
            // all.
            UserVo userVo = UserInfoJsonUtils.getInstance().getUserVo();
            if (userVo != null) {
                jsonObject.put("uid", userVo.getLogin_uid());
            }
            jsonObject.put("appid", MetaInfoManager.getInstance().getAppId());
            jsonObject.put("loginkey", MetaInfoManager.getInstance().getLoginKey());

            if (userVo != null) {
                String data = ToolsUtils.aesEcb(jsonObject.toString());
                EventApiManager.getInstance().updateRoleInfo(data, userVo.getToken(), listener);
            } else if (listener != null) {
                listener.uploadRoleFail(SdkEventCode.updateRoleFail.getCode(), ResourceUtils.getInstance().getString("xl_sdk_please_login"));
            }
        } catch (Exception e) {
            LogUtils.e("error = " + e.getMessage());
        }

    }
}
