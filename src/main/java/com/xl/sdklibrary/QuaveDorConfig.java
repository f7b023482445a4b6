package com.xl.sdklibrary;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.xl.sdklibrary.Manager.BusinessManager;
import com.xl.sdklibrary.config.GameLifecycleConfig;
import com.xl.sdklibrary.listener.SdkEventListener;
import com.xl.sdklibrary.vo.PayInfoVo;
import com.xl.sdklibrary.vo.RoleInfoVo;

/**
 * Static entry points for the game; each call forwards to BusinessManager or GameLifecycleConfig.
 * Not instantiable.
 */
public class QuaveDorConfig {

    private QuaveDorConfig() {

    }

    /**
     * 初始化application
     *
     * @param application 应用application
     */
    public static void initApplication(Application application) {
        // Must run before the other calls, since it stores the Application context the managers
        // rely on.
        BusinessManager.getInstance().initApp(application);
    }

    /**
     * sdk初始化
     *
     * @param activity 游戏activity
     * @param listener 初始化回调
     */
    public static void sdkInit(Activity activity, SdkEventListener listener) {
        // Also records the activity as the fallback game activity used when no live current
        // activity exists.
        BusinessManager.getInstance().initSdk(activity, listener);
    }

    /**
     * sdk账号登录
     *
     * @param activity 游戏activity界面
     * @param listener 返回回调监听
     */
    public static void sdkLogin(Activity activity, SdkEventListener listener) {
        BusinessManager.getInstance().userLogin(activity, listener);
    }

    /**
     * 提交SDK的用户信息，在进入游戏创建角色时调用
     *
     * @param roleInfoVo 角色、区服等信息
     * @param listener   返回结果回调监听
     */
    public static void createRole(RoleInfoVo roleInfoVo, SdkEventListener listener) {
        // Sent with type 1; roleUpdate sends the same data with type 2.
        BusinessManager.getInstance().createRole(roleInfoVo, listener);
    }

    /**
     * 提交SDK的用户信息，在进入游戏时、角色升级或职业转换时调用
     *
     * @param roleInfoVo 角色、区服等信息
     * @param listener   返回结果回调监听
     */
    public static void roleUpdate(RoleInfoVo roleInfoVo, SdkEventListener listener) {
        BusinessManager.getInstance().roleUpdate(roleInfoVo, listener);
    }

    /**
     * SDK账号退出，已登录时显示退出面板
     *
     * @param listener 退出回调监听
     */
    public static void sdkLogOut(SdkEventListener listener) {
        // Does nothing when no user is logged in; the listener gets logoutSuccess once the logout
        // dialog is confirmed.
        BusinessManager.getInstance().sdkLogOut(listener);
    }

    /**
     * 已登录时显示退出面板
     */
    public static void sdkExit() {
        BusinessManager.getInstance().sdkExit();
    }

    /**
     * 调用游戏支付接口
     *
     * @param activity 当前界面
     * @param payInfo  支付关键参数和角色信息
     * @param listener 支付结果通知
     */
    public static void sdkPay(Activity activity, PayInfoVo payInfo, SdkEventListener listener) {
        BusinessManager.getInstance().sdkPay(activity, payInfo, listener);
    }

    /**
     * 显示浮球和功能面板
     */
    public static void showFloatView(Activity activity) {
        BusinessManager.getInstance().showFloatView(activity);
    }


    /**
     * 隐藏浮球和功能面板
     */
    public static void hiddenFloatView() {
        BusinessManager.getInstance().hiddenFloatView();
    }

    /**
     * 当Activity onCreate时
     */
    public static void onActivityCreated(Activity activity) {
        GameLifecycleConfig.getInstance().onActivityCreated(activity);
    }

    public static void onActivityStarted(Activity activity) {
        GameLifecycleConfig.getInstance().onActivityStarted(activity);
    }

    /**
     * 当Activity onResume时
     */
    public static void onActivityResumed(Activity activity) {
        GameLifecycleConfig.getInstance().onActivityResumed(activity);
    }


    /**
     * 当Activity onPause时
     */
    public static void onActivityPaused(Activity activity) {
        GameLifecycleConfig.getInstance().onActivityPaused(activity);
    }

    public static void onActivityStopped(Activity activity) {
        GameLifecycleConfig.getInstance().onActivityStopped(activity);
    }

    /**
     * 当Activity onSaveInstanceState时
     */
    public static void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        GameLifecycleConfig.getInstance().onActivitySaveInstanceState(activity, outState);
    }


    /**
     * 当Activity onDestroy时
     */
    public static void onActivityDestroyed(Activity activity) {
        GameLifecycleConfig.getInstance().onActivityDestroyed(activity);
    }


}
