/*
 * Replaces the ActivityThread's Instrumentation with an InstrumentationProxy that wraps the
 * original, using reflection. hook chooses by API level: Android 9 and later go through
 * hookBypassHiddenAPI, and earlier versions reflect directly. Both paths read the current
 * ActivityThread and its mInstrumentation, point the proxy's mThread at that ActivityThread, then
 * install the proxy. Exceptions are printed to stderr.
 */
package com.xl.sdklibrary.permisssion;

import android.app.Instrumentation;
import android.os.Build;

import com.xl.sdklibrary.proxy.InstrumentationProxy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

/**
 * 替换 ActivityThread 的 Instrumentation 为代理
 */
public class PermissionController {

    /**
     * Created on the first call to get and reused after that.
     */
    private static PermissionController instance;

    public static PermissionController get() {
        if (null == instance) {
            instance = new PermissionController();
        }
        return instance;
    }

    private PermissionController() {
    }

    /**
     * 反射 替换 mInstrumentation
     */
    public void hook() {
        try {
            // Android 9 restricts reflective access to non-SDK members such as
            // Instrumentation.mThread, so that path goes through HiddenApiBypass.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                hookBypassHiddenAPI();
            } else {
                Class<?> atClass = Class.forName("android.app.ActivityThread");
                Method activityThread = atClass.getDeclaredMethod("currentActivityThread");
                activityThread.setAccessible(true);
                // currentActivityThread is static, so invoke takes null as its receiver and
                // returns the process's ActivityThread.
                Object activityThreadObj = activityThread.invoke(null);
                // 获取mInstrumentation
                Field mInstrumentationField = atClass.getDeclaredField("mInstrumentation");
                mInstrumentationField.setAccessible(true);
                Instrumentation mInstrumentation = (Instrumentation) mInstrumentationField.get(activityThreadObj);
                // 构建代理
                Instrumentation proxyInstrumentation = new InstrumentationProxy(mInstrumentation);
                // The proxy is a fresh Instrumentation, so its mThread is set to the live
                // ActivityThread before the proxy is installed.
                Field mThreadField = Instrumentation.class.getDeclaredField("mThread");
                mThreadField.setAccessible(true);
                mThreadField.set(proxyInstrumentation, activityThreadObj);
                // The proxy is installed last, so a failure in any earlier step leaves the
                // original instrumentation in use.
                mInstrumentationField.set(activityThreadObj, proxyInstrumentation);
            }
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * 适配android 9.0
     */
    private void hookBypassHiddenAPI() {
        // Guard so that a direct call below Android 9 does nothing.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Method activityThread = atClass.getDeclaredMethod("currentActivityThread");
            activityThread.setAccessible(true);
            Object activityThreadObj = activityThread.invoke(null);
            // 获取mInstrumentation
            Field mInstrumentationField = atClass.getDeclaredField("mInstrumentation");
            mInstrumentationField.setAccessible(true);
            Instrumentation mInstrumentation = (Instrumentation) mInstrumentationField.get(activityThreadObj);

            // 找不到 mThread 时不替换
            List<Field> mFields = HiddenApiBypass.getInstanceFields(Instrumentation.class);
            // Only a field named mThread in HiddenApiBypass's list of instance fields triggers the
            // swap; if none matches, nothing changes.
            for (Field f : mFields) {
                if ("mThread".equals(f.getName())) {
                    f.setAccessible(true);
                    // 构建代理
                    Instrumentation proxyInstrumentation = new InstrumentationProxy(mInstrumentation);
                    f.set(proxyInstrumentation, activityThreadObj);
                    // Also writes the ActivityThread into the original instance's mThread.
                    f.set(mInstrumentation, activityThreadObj);
                    mInstrumentationField.set(activityThreadObj, proxyInstrumentation);
                    return;
                }
            }

        } catch (Exception e) {
            System.err.println(e);
        }

    }
}
