/*
 * Shows an app-update dialog for one AppVersionVo and picks which of three panels to show:
 * download buttons, download progress or install buttons. The choice depends on the stored
 * download status of that version's file and on whether its APK already exists on disk. The
 * FileDownloadBean built in initView names the file for the status lookup, the download start and
 * the install. DownloadManager's listener moves the progress bar and switches to the install panel
 * when the state reports success. Both cancel buttons dismiss and notify the DismissListener,
 * while the background button only dismisses.
 */
package com.xl.sdklibrary.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.Manager.AppCoreManger;
import com.xl.sdklibrary.base.bean.DownLoadState;
import com.xl.sdklibrary.base.bean.FileDownloadBean;
import com.xl.sdklibrary.base.download.DownloadManager;
import com.xl.sdklibrary.listener.DismissListener;
import com.xl.sdklibrary.utils.DensityUtil;
import com.xl.sdklibrary.utils.DownloadStatusUtils;
import com.xl.sdklibrary.utils.FileUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.ToastUtils;
import com.xl.sdklibrary.vo.AppVersionVo;

/**
 * 下载dialog
 * */
public class DownloadDialog extends BaseDialog {

    /**
     * Notified after either cancel button dismisses the dialog; it may be null, and every call
     * checks for that.
     */
    private DismissListener mListener = null;
    /**
     * May be null, in which case the dialog shows no version text and the download button does
     * nothing.
     */
    private AppVersionVo mVersionVo = null;
    public DownloadDialog( Context context,AppVersionVo versionVo,DismissListener listener) {
        super(context);
        this.mVersionVo = versionVo;
        this.mListener = listener;
    }

    @Override
    protected int getDialogHeight() {
        // Starts at 300dp and shrinks to the screen height minus 20dp when the screen is shorter.
        // For example, at density 2 the default is 600px, so a 500px-tall screen gives 500 - 40 =
        // 460. If reading the screen size throws, the 300dp default is kept.
        int height = DensityUtil.dp2pxInt(300);
        try {
            float screenHeight = DensityUtil.getScreenHeight();
            if (screenHeight < height) {
                height = (int) (screenHeight - DensityUtil.dp2pxInt(20));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    @Override
    protected int getDialogWidth() {
        // Uses the same rule as the height with a 330dp default: at density 2 it is 660px, so a
        // 600px-wide screen gives 600 - 40 = 560.
        int width = DensityUtil.dp2pxInt(330);
        try {
            float screenWidth = DensityUtil.getScreenWidth();
            if (screenWidth < width) {
                width = (int) (screenWidth - DensityUtil.dp2pxInt(20));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return width;
    }

    @Override
    protected void initView(View view) {
        TextView tv_version = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_sdk_version"));
        LinearLayout downloadProgressRoot = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_ll_download_app_progress_root"));
        TextView downloadProgress = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_download_tips"));
        ProgressBar progressBar = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_download_progress"));
        LinearLayout downloadRoot = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_download_root"));
        TextView cancelDownload = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_cancel_download"));
        TextView downloadNow = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_download"));
        LinearLayout installRoot = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_install_root"));
        TextView cancelInstall = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_cancel_install"));
        TextView installNow = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_install"));
        TextView downloadBack = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_download_in_back"));

        //默认下载未显示
        downloadProgressRoot.setVisibility(View.GONE);
        if (mVersionVo != null) {
            tv_version.setText("版本:" + mVersionVo.getVersion());
        }

        // Without version info the bean gets a placeholder name and an empty URL, but the status
        // lookup below still runs on it.
        String gameName = "未知";
        String downUrl = "";
        if (mVersionVo != null) {
            // The file name includes the version, so each version has its own status entry and its
            // own APK path under the same game id.
            gameName = "demoapp_" + mVersionVo.getVersion();
            downUrl = mVersionVo.getDownurl();
        }
        FileDownloadBean bean = FileDownloadBean.Builder.getInstance()
                .setFileUrl(downUrl)
                .setGameId("105")
                .setGameName(gameName)
                .build();
        DownLoadState downLoadState = DownloadStatusUtils.getInstance().getDownloadStatus(bean);
        boolean apkExists = FileUtils.ApkIsExists(bean.getGameName(), bean.getGameId());
        // The install panel needs both a finished status and an APK that exists. A successful
        // status whose file has been deleted falls through to the last branch and offers the
        // download again.
        if (apkExists && (downLoadState == DownLoadState.STATUS_SUCCESSFUL || downLoadState == DownLoadState.STATUS_INSTALL_SUCCESS)) {
            downloadRoot.setVisibility(View.GONE);
            installRoot.setVisibility(View.VISIBLE);
        } else if (downLoadState == DownLoadState.STATUS_RUNNING) {
            //下载中
            downloadProgressRoot.setVisibility(View.VISIBLE);
            downloadRoot.setVisibility(View.GONE);
            installRoot.setVisibility(View.GONE);
        } else {
            downloadRoot.setVisibility(View.VISIBLE);
            installRoot.setVisibility(View.GONE);
        }
        // Dismisses first, then tells the listener, so the listener runs with the dialog already
        // closed.
        cancelDownload.setOnClickListener(v -> {
            dismiss();
            if(mListener != null){
                mListener.dismissDialog();
            }
        });
        // Resets the progress views to 0% before starting, so they do not show an old value. The
        // dialog then closes and the download keeps running.
        downloadNow.setOnClickListener(v -> {
            if (mVersionVo != null) {
                downloadProgressRoot.setVisibility(View.VISIBLE);
                downloadRoot.setVisibility(View.GONE);
                installRoot.setVisibility(View.GONE);
                downloadProgress.setText("0%");
                progressBar.setProgress(0);
                DownloadManager.getInstance().startDowning(bean);
                ToastUtils.showCustomToast(AppCoreManger.getInstance().getGlobalContext(), ResourceUtils.getInstance().getString("xl_sdk_downloading_toast_tips"));
                dismiss();
            }
        });

        //添加下载监听
        DownloadManager.getInstance().setDownloadListener((progress, fileBean) -> {
            downloadProgress.setText((int)progress + "%");
            progressBar.setProgress((int)progress);
            if(fileBean.getDownLoadState() == DownLoadState.STATUS_SUCCESSFUL){
                downloadProgress.setText("100%");
                progressBar.setProgress(100);
                installRoot.setVisibility(View.VISIBLE);
                downloadProgressRoot.setVisibility(View.GONE);
                downloadRoot.setVisibility(View.GONE);
                installApk(fileBean);
            }
        });

        cancelInstall.setOnClickListener(v -> {
            dismiss();
            if(mListener != null){
                mListener.dismissDialog();
            }
        });

        // Installs from the bean built in this method, which has the same name and id that
        // ApkIsExists checked.
        installNow.setOnClickListener(v -> {
            //安装
            installApk(bean);
        });

        //后台下载
        downloadBack.setOnClickListener(v -> dismiss());
    }

    @Override
    protected Boolean isFullScreen() {
        return true;
    }

    @Override
    protected String setLayout() {
        return "xl_sdk_dialog_download";
    }

    @Override
    protected boolean clickCancelOutSize() {
        return false;
    }

    @Override
    protected boolean canCancelable() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * Finds the APK by game name and id and needs the current foreground activity; with no such
     * activity nothing happens.
     */
    private void installApk(FileDownloadBean bean){
        Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
        if(activity != null){
            FileUtils.installApk(bean.getGameName(),bean.getGameId(),activity);
        }
    }

    public DismissListener getListener() {
        return mListener;
    }

    /**
     * Returns 0 when no version info was given.
     */
    public int getVersionCode(){
        if(mVersionVo != null){
            return mVersionVo.getVersion_code();
        }
        return 0;
    }
}
