/*
 * Routes each call from the public SDK facade to the business singleton that handles it. Init and
 * login reset any earlier login, record the game activity that ActivityCoreManager falls back to,
 * and attach exit handling before their flow starts. Pay also records the activity. Role creation
 * and update share one business call, told apart by a type code.
 */
package com.xl.sdklibrary.Manager;

import android.app.Activity;
import android.app.Application;

import com.xl.sdklibrary.business.InitBusiness;
import com.xl.sdklibrary.business.LogOutBusiness;
import com.xl.sdklibrary.business.LoginBusiness;
import com.xl.sdklibrary.business.PayBusiness;
import com.xl.sdklibrary.business.RoleInfoBusiness;
import com.xl.sdklibrary.listener.SdkEventListener;
import com.xl.sdklibrary.permisssion.PermissionController;
import com.xl.sdklibrary.proxy.ExitProxy;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.vo.PayInfoVo;
import com.xl.sdklibrary.vo.RoleInfoVo;

public class BusinessManager {

    private static volatile BusinessManager businessManager;

    /**
     * Lazily created on first use with double-checked locking on the volatile field.
     */
    public static BusinessManager getInstance() {
        if (businessManager == null) {
            synchronized (BusinessManager.class) {
                if (businessManager == null) {
                    businessManager = new BusinessManager();
                }
            }
        }
        return businessManager;
    }

    /**
     * Installs the permission hook before the application setup in AppConfig runs.
     */
    public void initApp(Application application) {
        PermissionController.get().hook();
        AppCoreManger.getInstance().initApplication(application);
    }

    public void initSdk(Activity activity, SdkEventListener listener) {
        // Clears the previous login state before recording the new activity and starting
        // initialization.
        LoginBusiness.getInstance().logoutDestroy();
        ActivityCoreManager.getInstance().setGameActivity(activity);
        ExitProxy.getInstance().exitProxy(activity);
        InitBusiness.getInstance().startInit(listener);
    }

    public void userLogin(Activity activity, SdkEventListener listener) {
        // Same steps as initSdk, but the activity is recorded before the login state is cleared.
        ActivityCoreManager.getInstance().setGameActivity(activity);
        LoginBusiness.getInstance().logoutDestroy();
        ExitProxy.getInstance().exitProxy(activity);
        LoginBusiness.getInstance().startLogin(listener);
    }

    public void createRole(RoleInfoVo roleInfoVo, SdkEventListener listener) {
        // Type code 1 marks a role creation.
        RoleInfoBusiness.getInstance().updateRoleInfo(roleInfoVo, 1, listener);
    }

    public void roleUpdate(RoleInfoVo roleInfoVo, SdkEventListener listener) {
        // Type code 2 marks a role update; otherwise it is the same call as createRole.
        RoleInfoBusiness.getInstance().updateRoleInfo(roleInfoVo, 2, listener);
    }

    /**
     * sdkLogOut shows the logout dialog and sdkExit the exit dialog, both only when logged in.
     */
    public void sdkLogOut(SdkEventListener listener) {
        if (ConstantUtils.isLogin) {
            // The listener is both kept on LogOutBusiness and passed to the dialog.
            LogOutBusiness.getInstance().setListener(listener);
            LogOutBusiness.getInstance().showLogOutDialog(listener);
        }
    }

    public void sdkExit() {
        if (ConstantUtils.isLogin) {
            LogOutBusiness.getInstance().showExitDialog();
        }
    }

    public void sdkPay(Activity proxyActivity, PayInfoVo payInfoVo, SdkEventListener listener) {
        // Recording the paying activity as the game activity makes it the fallback for SDK UI
        // shown during payment.
        ActivityCoreManager.getInstance().setGameActivity(proxyActivity);
        PayBusiness.getInstance().startPay(payInfoVo, listener);
    }

    public void showFloatView(Activity activity) {
        // The float view calls only forward to FloatViewManager.
        FloatViewManager.getInstance().showFloatView(activity);
    }

    public void hiddenFloatView() {
        FloatViewManager.getInstance().hiddenFloatView();
    }

    public void dismissFloatView() {
        FloatViewManager.getInstance().dismissFloatDialog();
    }
}
