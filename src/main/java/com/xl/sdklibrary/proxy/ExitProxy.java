/*
 * Routes the Back key of a game activity into the SDK exit flow. It swaps the window's
 * Window.Callback for a java.lang.reflect.Proxy whose BackKeyHandler wraps the previous callback.
 * While ConstantUtils.isLogin is true, Back key events are consumed, and a release that was not
 * canceled calls BusinessManager.sdkExit(). All other calls, and all calls while not logged in,
 * pass to the wrapped callback. Before wrapping, exitProxy checks the current callback, so calling
 * it again right after a wrap leaves the window unchanged.
 */
package com.xl.sdklibrary.proxy;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Window;

import com.xl.sdklibrary.Manager.BusinessManager;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 游戏 activity 的返回键走 SDK 的退出流程：包一层窗口的 Window.Callback，
 * 已登录时 Back 由 sdkExit（带活动图的退出弹窗）处理，未登录时照常交给 activity。
 * 同一个 activity 只包一次。
 */
public class ExitProxy {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile ExitProxy exitProxy;

    private ExitProxy() {
    }

    public static ExitProxy getInstance() {
        if (exitProxy == null) {
            synchronized (ExitProxy.class) {
                if (exitProxy == null) {
                    exitProxy = new ExitProxy();
                }
            }
        }
        return exitProxy;
    }

    /**
     * Returns quietly for a null, finishing or destroyed activity, or for a window without a
     * callback. Any exception while wrapping is logged, not thrown.
     */
    public void exitProxy(Activity gameActivity) {
        try {
            if (gameActivity == null || gameActivity.isFinishing() || gameActivity.isDestroyed()) {
                return;
            }
            Window window = gameActivity.getWindow();
            Window.Callback callback = window == null ? null : window.getCallback();
            if (callback == null) {
                return;
            }
            // 已经包过的窗口不再包
            if (Proxy.isProxyClass(callback.getClass())
                    && Proxy.getInvocationHandler(callback) instanceof BackKeyHandler) {
                return;
            }
            // The proxy class is defined in the activity's class loader, and the handler keeps the
            // old callback so it can forward to it.
            window.setCallback((Window.Callback) Proxy.newProxyInstance(gameActivity.getClassLoader(),
                    new Class<?>[]{Window.Callback.class}, new BackKeyHandler(callback)));
        } catch (Exception e) {
            LogUtils.e("error = " + e.getMessage());
        }
    }

    private static class BackKeyHandler implements InvocationHandler {

        private final Window.Callback origin;

        BackKeyHandler(Window.Callback origin) {
            this.origin = origin;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // isLogin is read on every call, so a change in login state takes effect without
            // wrapping again. For dispatchKeyEvent, args[0] is the KeyEvent.
            if ("dispatchKeyEvent".equals(method.getName()) && ConstantUtils.isLogin) {
                KeyEvent event = (KeyEvent) args[0];
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // 按下与抬起都吃掉，抬起时走一次退出流程
                    if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                        BusinessManager.getInstance().sdkExit();
                    }
                    return true;
                }
            }
            try {
                // The InvocationTargetException is unwrapped so that callers see the wrapped
                // callback's own exception, not the reflection wrapper.
                return method.invoke(origin, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
