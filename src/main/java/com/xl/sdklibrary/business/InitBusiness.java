/*
 * Runs the SDK start-up chain on a lazily created singleton. startInit stops with
 * initApplicationFail if no Application is available. Otherwise it sets device identifiers and
 * meta info, starts Bugly crash reporting and copies the common report map into Bugly as user
 * data. It then fetches a device id if none is cached, and only afterwards checks for an app
 * update. Each update branch ends in EventApiManager.init with the caller's listener, either
 * directly or through the update dialog's callback, except when an update dialog is already
 * showing.
 */
package com.xl.sdklibrary.business;

import android.app.Activity;
import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;
import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.Manager.AppCoreManger;
import com.xl.sdklibrary.Manager.DeviceInfoManager;
import com.xl.sdklibrary.Manager.EventApiManager;
import com.xl.sdklibrary.Manager.MetaInfoManager;
import com.xl.sdklibrary.config.CommentInfoConfig;
import com.xl.sdklibrary.enums.SdkEventCode;
import com.xl.sdklibrary.exception.NormalReportException;
import com.xl.sdklibrary.listener.CheckUpdateListener;
import com.xl.sdklibrary.listener.SdkEventListener;
import com.xl.sdklibrary.ui.dialog.UpDateAppDialog;
import com.xl.sdklibrary.utils.LogUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.utils.ToastUtils;
import com.xl.sdklibrary.utils.ToolsUtils;
import com.xl.sdklibrary.vo.UpdateVo;

import java.util.HashMap;
import java.util.Iterator;

public class InitBusiness {
    private static InitBusiness initBusiness;
    private static final String BUGLY_APPID = "YOUR_BUGLY_APP_ID";
    private UpDateAppDialog mUpdateDialog = null;

    private InitBusiness() {
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static InitBusiness getInstance() {
        if (initBusiness == null) {
            synchronized (InitBusiness.class) {
                if (initBusiness == null) {
                    initBusiness = new InitBusiness();
                }
            }
        }
        return initBusiness;
    }

    public void startInit(SdkEventListener mListener) {
        //检查application
        Application application = AppCoreManger.getInstance().getApplication();
        // Without an Application nothing else is set up: a toast is shown only if a live activity
        // exists, and the listener gets initApplicationFail with an empty message.
        if (application == null) {
            Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                String tips = ResourceUtils.getInstance().getString("xl_sdk_init_application_tips");
                ToastUtils.showCustomToast(activity, tips);
            }
            mListener.initFail(SdkEventCode.initApplicationFail.getCode(), "");
            return;
        }
        deviceInfoInit();
        //初始化meta信息
        MetaInfoManager.getInstance().initMetaInfo();
        //初始化bugly
        try {
            CrashReport.initCrashReport(application.getApplicationContext(), BUGLY_APPID, false);
            CrashReport.postCatchedException(new NormalReportException());
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        //配置bugly公共上报数据
        HashMap<String, Object> commonMap = CommentInfoConfig.getInstance().getCommonMap();
        Iterator<String> it = commonMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Object value = commonMap.get(key);
            // Null values are reported as empty strings, because calling toString on them would
            // throw.
            CrashReport.putUserData(application, key, value != null ? value.toString() : "");
        }
        //获取设备id
        if (StringUtils.stringIsEmpty(DeviceInfoManager.getInstance().getXlDeviceId())) {
            EventApiManager.getInstance().getDeviceId(() -> {
                checkUpdateApp(mListener);
            });
        } else {
            checkUpdateApp(mListener);
        }
    }

    private void checkUpdateApp(SdkEventListener mListener) {
        Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
        // The update dialog needs a live activity; without one the update check is skipped and
        // init runs directly.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            EventApiManager.getInstance().checkUpdateApp(new CheckUpdateListener() {
                @Override
                public void success(UpdateVo updateVo) {
                    try {
                        // A negative current version skips the dialog. Example: installed 12 and
                        // server 13 shows the dialog, while server 12 goes straight to init.
                        if (ToolsUtils.getCurrentApkVersion() >= 0 && updateVo.getVersionCode() > ToolsUtils.getCurrentApkVersion()) {
                            // If a dialog from an earlier call is still showing, this call returns
                            // without calling init for its own listener.
                            if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
                                return;
                            }
                            mUpdateDialog = new UpDateAppDialog(activity, updateVo, () -> EventApiManager.getInstance().init(mListener));
                            mUpdateDialog.show();
                        } else {
                            EventApiManager.getInstance().init(mListener);
                        }
                    } catch (Exception e) {
                        LogUtils.e("error = " + e.getMessage());
                        EventApiManager.getInstance().init(mListener);
                    }
                }

                @Override
                public void failInvoke() {
                    EventApiManager.getInstance().init(mListener);
                }
            });
        } else {
            EventApiManager.getInstance().init(mListener);
        }
    }

    /**
     * 设备信息初始化
     */
    private void deviceInfoInit() {
        DeviceInfoManager.getInstance().setGlobalOaid();
        DeviceInfoManager.getInstance().setAndroidId();
    }

}
