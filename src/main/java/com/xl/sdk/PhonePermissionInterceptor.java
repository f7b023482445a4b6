/*
 * Runs a phone-state permission demo behind a yes/no dialog. showPermission takes the current
 * activity from ActivityCoreManager and shows a dialog that cannot be cancelled. Each button
 * writes filter_calls (1 for yes, 0 for no) into the shared ConstantUtils.initVo, creating it when
 * it is null, and then runs the same callback. The callback requests READ_PHONE_STATE if it is
 * missing, or otherwise reads the line number and shows it as a toast. The class is a lazily
 * created singleton.
 */
package com.xl.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.ToastUtils;
import com.xl.sdklibrary.vo.InitVo;

/**
 * <pre>
 *      desc   : 手机权限拦截
 * </pre>
 */
public class PhonePermissionInterceptor {
    private static PhonePermissionInterceptor instance;
    /**
     * The grant result is delivered to the activity's onRequestPermissionsResult tagged with this
     * code.
     */
    private final int REQUEST_CODE_READ_PHONE_STATE = 233; // 读取手机信息权限请求码
    private final int PERMISSION_REQUEST_READ_CONTACTS = 666;

    private PhonePermissionInterceptor() {
    }

    public static PhonePermissionInterceptor getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (PhonePermissionInterceptor.class) {
                if (instance == null) {
                    instance = new PhonePermissionInterceptor();
                }
            }
        }
        return instance;
    }

    public void showPermission() {
        Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();

        // With no current activity tracked, the call does nothing.
        if (activity != null) {
            // This callback runs after either button has set the flag, so the permission check
            // happens for both yes and no.
            showPermissionTestDialog(activity, (dialog, which) -> {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showCustomToast(activity, "读取手机信息权限未被授予，开始申请权限");
                    // 申请权限
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_READ_PHONE_STATE);
                } else {
                    ToastUtils.showCustomToast(activity, "读取手机信息权限已被授予");
                    getPhoneStateInfo(activity);
                }
            });

        }

    }

    /**
     * Reached only when READ_PHONE_STATE was already granted; after a fresh request nothing calls
     * this again.
     */
    private void getPhoneStateInfo(Activity activity) {
        // 在这里执行获取手机信息的操作
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(activity.TELEPHONY_SERVICE);
        ToastUtils.showCustomToast(activity, telephonyManager.getLine1Number());
    }

    private void showPermissionTestDialog(Activity activity, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("请选择")
                .setMessage("是否进行权限拦截")
                .setPositiveButton("是", (dialog, which) -> {
                    // The existing shared object is updated in place, and a new one is created
                    // only when none exists, so the flag is always stored.
                    if (ConstantUtils.initVo != null) {
                        ConstantUtils.initVo.setFilter_calls(1);
                    } else {
                        InitVo initVo = new InitVo();
                        initVo.setFilter_calls(1);
                        ConstantUtils.initVo = initVo;
                    }
                    // The caller's callback runs before dismiss, so its toast and permission
                    // request start while the dialog is still showing.
                    listener.onClick(dialog, which);
                    dialog.dismiss();
                })
                .setNegativeButton("否", (dialog, which) -> {
                    // Mirror of the yes branch, storing 0 instead of 1.
                    if (ConstantUtils.initVo != null) {
                        ConstantUtils.initVo.setFilter_calls(0);
                    } else {
                        InitVo initVo = new InitVo();
                        initVo.setFilter_calls(0);
                        ConstantUtils.initVo = initVo;
                    }
                    listener.onClick(dialog, which);
                    dialog.dismiss();
                })
                .setCancelable(false)
                .create()
                .show();
    }

}
