/*
 * Stands in for the process Instrumentation. The three execStartActivity overloads check each
 * outgoing Intent with interceptStart and either return null without starting anything or fall
 * through to the inherited implementation. Lifecycle callbacks, newActivity, exception handling,
 * runOnMainSync, finish and the context getters all go to the wrapped mBase. ConstantUtils.initVo
 * is read on every start, so a change to filter_calls applies to the next start without
 * reinstalling the proxy.
 */
package com.xl.sdklibrary.proxy;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.UserHandle;

import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.LogUtils;

/**
 * 替换进程 Instrumentation 的代理（由 PermissionController.hook() 装入）。
 * 生命周期调用转给原来的 Instrumentation；启动 Activity 时，若 initVo.filter_calls == 1，
 * 拦下权限申请（action REQUEST_PERMISSIONS），其余启动照常。
 * 拦下时不启动、不回结果（返回 null）。
 * 放行的启动走本类继承的 Instrumentation 实现（mThread 已由 PermissionController 设好），
 * 与原实例发起的启动相同；这样启动记录也留在进程当前的 Instrumentation 上（Robolectric 从这里读）。
 */
public class InstrumentationProxy extends Instrumentation {

    /**
     * 即 PackageManager.ACTION_REQUEST_PERMISSIONS（隐藏常量）
     */
    private static final String ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * The Instrumentation that was active before the swap; it is set once and receives every
     * forwarded call.
     */
    private final Instrumentation mBase;

    public InstrumentationProxy(Instrumentation base) {
        this.mBase = base;
    }

    /**
     * 是否拦下这次启动
     */
    private boolean interceptStart(Intent intent) {
        // All three conditions must hold: a non-null intent, an exact action match, and a non-null
        // initVo with filter_calls == 1. For example, filter_calls 0 or a null initVo lets a
        // permission request through, and other actions are never stopped. Each interception is
        // logged.
        if (intent != null && ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())
                && ConstantUtils.initVo != null && ConstantUtils.initVo.getFilter_calls() == 1) {
            LogUtils.e("权限申请已拦截");
            return true;
        }
        return false;
    }

    /************************************启动 Activity************************************/

    // Activity.startActivityForResult
    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent intent, int requestCode, Bundle options) {
        // On interception no activity is started and no ActivityResult is handed back for
        // requestCode.
        if (interceptStart(intent)) {
            return null;
        }
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    // Activity.requestPermissions 经由 startActivityForResult(String who, ...)
    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target,
                                            Intent intent, int requestCode, Bundle options) {
        // The overload with a String target, used for starts identified by a who string rather
        // than an Activity; it gets the same check.
        if (interceptStart(intent)) {
            return null;
        }
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String resultWho,
                                            Intent intent, int requestCode, Bundle options, UserHandle user) {
        // The overload that starts as a given UserHandle is filtered in the same way, so a
        // permission request cannot get past the check through this path.
        if (interceptStart(intent)) {
            return null;
        }
        return super.execStartActivity(who, contextThread, token, resultWho, intent, requestCode, options, user);
    }

    /************************************转给原 Instrumentation************************************/

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // The activity instance is created by the original Instrumentation, so its creation
        // behavior is kept.
        return mBase.newActivity(cl, className, intent);
    }

    @Override
    public void callApplicationOnCreate(Application app) {
        mBase.callApplicationOnCreate(app);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        mBase.callActivityOnCreate(activity, icicle);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        mBase.callActivityOnCreate(activity, icicle, persistentState);
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
        mBase.callActivityOnPostCreate(activity, icicle);
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        mBase.callActivityOnNewIntent(activity, intent);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        mBase.callActivityOnStart(activity);
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        mBase.callActivityOnRestart(activity);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        mBase.callActivityOnResume(activity);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        mBase.callActivityOnPause(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        mBase.callActivityOnStop(activity);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        mBase.callActivityOnDestroy(activity);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        mBase.callActivityOnSaveInstanceState(activity, outState);
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        mBase.callActivityOnRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void callActivityOnUserLeaving(Activity activity) {
        mBase.callActivityOnUserLeaving(activity);
    }

    @Override
    public boolean onException(Object obj, Throwable e) {
        // The base instance decides whether the exception counts as handled, and its boolean is
        // returned unchanged.
        return mBase.onException(obj, e);
    }

    @Override
    public void runOnMainSync(Runnable runner) {
        // Runs the runner through the original instance's main-thread sync.
        mBase.runOnMainSync(runner);
    }

    @Override
    public void finish(int resultCode, Bundle results) {
        mBase.finish(resultCode, results);
    }

    @Override
    public Context getContext() {
        // Contexts come from mBase, not from state inherited by this subclass.
        return mBase.getContext();
    }

    @Override
    public Context getTargetContext() {
        return mBase.getTargetContext();
    }
}
