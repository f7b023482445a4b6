/*
 * Opens the companion app named by ConstantUtils.boxAppName, or offers a download dialog when that
 * app is missing or older than the server's version. Public entry points check installation first
 * and jump at once when the app is installed. Otherwise checkAppVersion asks the server and calls
 * back either jumpToApp or showDownloadDialog. A jump is a VIEW intent on a custom scheme URI
 * carrying Base64 JSON of the jump data, the user token and the host package name. checkShowDialog
 * closes the download dialog once a new enough app is installed.
 */
package com.xl.sdklibrary.Manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.xl.sdklibrary.listener.CheckAppVersionListener;
import com.xl.sdklibrary.listener.CheckJumpListener;
import com.xl.sdklibrary.listener.DismissListener;
import com.xl.sdklibrary.listener.JumperAppListener;
import com.xl.sdklibrary.ui.dialog.DownloadDialog;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.GsonUtils;
import com.xl.sdklibrary.utils.LogUtils;
import com.xl.sdklibrary.utils.PackageCheckUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.utils.UserInfoJsonUtils;
import com.xl.sdklibrary.vo.AppVersionVo;
import com.xl.sdklibrary.vo.JumpAppVo;
import com.xl.sdklibrary.vo.UserVo;

import org.json.JSONObject;

public class JumperManager {
    private static JumperManager jumperManager;
    /**
     * Only one download dialog is shown at a time; a new one is created only after the previous
     * one stops showing.
     */
    private volatile DownloadDialog downloadDialog = null;

    private JumperManager() {}

    public static JumperManager getInstance() {
        if (jumperManager == null) {
            synchronized (JumperManager.class) {
                if (jumperManager == null)
                    jumperManager = new JumperManager();
            }
        }
        return jumperManager;
    }


    /**
     * listener.jumper() runs when the app is installed or the version check allows the jump;
     * noJumper() runs when no download dialog can be shown.
     */
    public void jumperAppLogin(JumperAppListener listener) {
        if (PackageCheckUtils.getInstance().checkApkInstance(ConstantUtils.boxAppName)) {
            listener.jumper();
        } else {
            checkAppVersion(new CheckJumpListener() {
                @Override
                public void jumpToApp() {
                    listener.jumper();
                }

                @Override
                public void showDownloadDialog(AppVersionVo appVersionVo) {
                    showDownloadAppDialog(appVersionVo, listener);
                }
            });
        }
    }

    /**
     * target becomes the type parameter and jumpData the Base64 jumpData parameter of the URI.
     */
    public void jumper(int target, JSONObject jumpData) {
        checkAppInstall(target, jumpData);
    }


    private void checkAppInstall(int target, JSONObject jumpData) {
        if (PackageCheckUtils.getInstance().checkApkInstance(ConstantUtils.boxAppName)) {
            openApp(target, jumpData);
        } else {
            checkAppVersion(new CheckJumpListener() {
                @Override
                public void jumpToApp() {
                    openApp(target, jumpData);
                }

                @Override
                public void showDownloadDialog(AppVersionVo appVersionVo) {
                    showDownloadAppDialog(appVersionVo, null);
                }
            });
        }
    }

    /**
     * Install state and version code are read before the request and captured by the callbacks.
     * The download dialog is shown when the app is not installed or its code is below the
     * server's; otherwise the jump goes ahead. For example, installed 12 against server 15 shows
     * the dialog. A null answer gives code -1, so an installed app jumps. On request failure an
     * installed app jumps, and otherwise the dialog is requested with null, which ends in
     * noJumper. Exceptions thrown while starting the request are only logged, and no callback
     * runs.
     */
    private void checkAppVersion(CheckJumpListener listener) {
        try {
            boolean isInstall = PackageCheckUtils.getInstance().checkApkInstance(ConstantUtils.boxAppName);
            int appVersionCode = PackageCheckUtils.getInstance().getAppVersionCode(ConstantUtils.boxAppName);
            EventApiManager.getInstance().getAppVersionPackage(new CheckAppVersionListener() {
                @Override
                public void invokeNext(AppVersionVo versionVo) {
                    int code = -1;
                    if (versionVo != null) {
                        code = versionVo.getVersion_code();
                    }
                    if (!isInstall || appVersionCode < code) {
                        listener.showDownloadDialog(versionVo);
                    } else {
                        listener.jumpToApp();
                    }
                }

                @Override
                public void failInvoke() {
                    if (isInstall) {
                        listener.jumpToApp();
                    } else {
                        listener.showDownloadDialog(null);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e("error = " + e.getMessage());
        }
    }


    private void openApp(int target, JSONObject jumpData) {
        String jumpType = String.valueOf(target);
        // NO_WRAP keeps the Base64 text on one line so it forms a single query value.
        String encodedJumpData = Base64.encodeToString(jumpData.toString().getBytes(), Base64.NO_WRAP);
        StringBuilder builder = new StringBuilder();
        builder.append("why://com.xl/sdk_jump?")
                .append("type=").append(jumpType)
                .append("&jumpData=").append(encodedJumpData);
        // Adds the tansBean parameter; if that step fails, the URI is sent without it.
        appendCommonBean(builder);
        jumpWithIntentNewTask(builder.toString());

    }

    /**
     * Starts the intent from the current activity and, on any exception, retries through
     * jumpWithIntentNewTask.
     */
    private void jumpWithIntent(String jumpUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
            intent.setPackage(ConstantUtils.boxAppName);
            Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
            if (activity != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.e("error = " + e.getMessage());
            jumpWithIntentNewTask(jumpUrl);
        }
    }

    private void jumpWithIntentNewTask(String jumpUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
            intent.setPackage(ConstantUtils.boxAppName);
            // NEW_TASK opens the app in its own task, and EXCLUDE_FROM_RECENTS keeps that task out
            // of the recents list. Nothing starts without a current activity, and errors such as
            // no matching activity are only logged.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
            if (activity != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.e("error =" + e.getMessage());
        }
    }

    /**
     * The app token is added only when non-empty, while the host package name is always set.
     */
    private void appendCommonBean(StringBuilder builder) {
        try {
            JumpAppVo jumpAppVo = new JumpAppVo();
            UserVo userVo = UserInfoJsonUtils.getInstance().getUserVo();
            if (userVo != null && StringUtils.stringNotEmpty(userVo.getApp_token())) {
                jumpAppVo.setAppToken(userVo.getApp_token());
            }
            jumpAppVo.setGamePackageName(AppCoreManger.getInstance().getGlobalContext().getPackageName());
            String jumpJson = GsonUtils.toJson(jumpAppVo);
            builder.append("&tansBean=")
                    .append(Base64.encodeToString(jumpJson.getBytes(), android.util.Base64.NO_WRAP));
        } catch (Exception e) {
            LogUtils.e("error =" + e.getMessage());
        }
    }

    //弹出下载box app的Dialog
    private void showDownloadAppDialog(AppVersionVo appVersionVo, JumperAppListener listener) {
        // The dialog needs a download URL and a live current activity; missing either calls
        // noJumper right away. The dialog is created on the UI thread, a call while one is showing
        // does nothing, and noJumper is handed to the dialog as its callback.
        if (appVersionVo != null && StringUtils.stringNotEmpty(appVersionVo.getDownurl())) {
            Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.runOnUiThread(() -> {
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        return;
                    }
                    downloadDialog = new DownloadDialog(activity, appVersionVo, () -> {
                        if (listener != null) {
                            listener.noJumper();
                        }
                    });
                    downloadDialog.show();
                });
            } else {
                if (listener != null) {
                    listener.noJumper();
                }
            }
        } else {
            if (listener != null) {
                listener.noJumper();
            }
        }
    }


    /**
     * Closes the showing dialog once the app is installed with a code at least equal to the
     * dialog's version, for example installed 15 against dialog 15. It then runs the dialog's
     * listener.
     */
    public void checkShowDialog() {
        try {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                boolean isInstall = PackageCheckUtils.getInstance().checkApkInstance(ConstantUtils.boxAppName);
                int appCode = PackageCheckUtils.getInstance().getAppVersionCode(ConstantUtils.boxAppName);
                DismissListener dismissListener = downloadDialog.getListener();
                int downloadVersionCode = downloadDialog.getVersionCode();
                if (isInstall && appCode >= downloadVersionCode) {
                    downloadDialog.dismiss();
                    if (dismissListener != null)
                        dismissListener.dismissDialog();
                }
            }

        } catch (Exception e) {
            LogUtils.e("error = " + e.getMessage());
        }
    }
}
