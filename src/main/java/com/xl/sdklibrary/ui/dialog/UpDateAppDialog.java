/*
 * Shows an app-update prompt that either starts downloading the update APK or, if that APK is
 * already on disk and recorded as downloaded, goes straight to an install button. initView builds
 * a FileDownloadBean from the UpdateVo. It asks DownloadStatusUtils and FileUtils which panel to
 * show first, then wires the buttons. It also registers a DownloadListener with the
 * DownloadManager singleton, and that listener drives the progress text and bar. dismiss
 * unregisters the listener, and installApk hands the file to FileUtils with the activity that
 * ActivityCoreManager reports as current.
 */
package com.xl.sdklibrary.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.base.bean.DownLoadState;
import com.xl.sdklibrary.base.bean.FileDownloadBean;
import com.xl.sdklibrary.base.download.DownloadManager;
import com.xl.sdklibrary.listener.DismissListener;
import com.xl.sdklibrary.listener.DownloadListener;
import com.xl.sdklibrary.utils.DensityUtil;
import com.xl.sdklibrary.utils.DownloadStatusUtils;
import com.xl.sdklibrary.utils.FileUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.utils.ToastUtils;
import com.xl.sdklibrary.vo.UpdateVo;

/**
 * 升级版本弹窗
 */
public class UpDateAppDialog extends BaseDialog {

    /**
     * Notified after the cancel button has closed the dialog; it may be null, in which case
     * cancelling only dismisses.
     */
    private DismissListener mListener;
    /**
     * May be null; initView then falls back to placeholder name and id values and an empty
     * download URL.
     */
    private UpdateVo mUpdateVo=null;
    /**
     * Kept as a field so dismiss can unregister exactly the instance that initView registered.
     */
    private DownloadListener mDownloadListener=null;

    public UpDateAppDialog(Context context,UpdateVo updateVo,DismissListener listener) {
        super(context);
        this.mListener=listener;
        this.mUpdateVo=updateVo;
    }

    @Override
    protected void initView(View parentView) {
        LinearLayout llTipsRoot = parentView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_ll_update_tips_root"));
        LinearLayout llProgressRoot = parentView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_ll_update_progress_root"));
        TextView tvInstallApk = parentView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_install_apk"));
        // The starting state shows the tips panel, with the progress panel and install button
        // hidden; the checks below may switch to the install state.
        llTipsRoot.setVisibility(View.VISIBLE);
        llProgressRoot.setVisibility(View.GONE);
        tvInstallApk.setVisibility(View.GONE);

        TextView tvCancel = parentView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_cancel_update"));
        TextView tvCommit = parentView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_commit_update"));
        TextView tvTips = parentView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_update_tips"));
        ProgressBar progressBar = parentView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_update_progress"));
        // Placeholder values used only when no UpdateVo was given; with the empty URL, the commit
        // button can only show the missing-URL toast.
        String gameName="未知";
        String gameId="105";
        String fileUrl="";
        if (mUpdateVo!=null) {
             // Name and version are joined with no separator, for example "Game" plus "1.2" gives
             // "Game1.2"; with the id this keys both the APK lookup and the stored download
             // status.
             gameName = mUpdateVo.name+mUpdateVo.version;
             gameId = mUpdateVo.getId();
             fileUrl = mUpdateVo.aurl;
        }

        FileDownloadBean fileDownloadBean = FileDownloadBean.Builder.getInstance()
                .setFileUrl(fileUrl)
                .setGameId(gameId)
                .setGameName(gameName).build();
        DownLoadState downloadStatus = DownloadStatusUtils.getInstance().getDownloadStatus(fileDownloadBean);
        // Only an APK that is on disk and recorded as successful or installed skips the prompt,
        // showing the install button at 100%; any other state keeps the tips panel so the user
        // must start a download.
        if (FileUtils.ApkIsExists(fileDownloadBean.getGameName(),fileDownloadBean.getGameId())){
            if (downloadStatus == DownLoadState.STATUS_SUCCESSFUL || downloadStatus == DownLoadState.STATUS_INSTALL_SUCCESS){
                llTipsRoot.setVisibility(View.GONE);
                llProgressRoot.setVisibility(View.VISIBLE);
                tvInstallApk.setVisibility(View.VISIBLE);
                tvTips.setText("100%");
                progressBar.setProgress(100);
            }
        }
        tvCancel.setOnClickListener(view -> {
            // Dismissing first also unregisters the download listener before the caller is told.
            dismiss();
            if (mListener!=null){
                mListener.dismissDialog();
            }
        });
        tvCommit.setOnClickListener(view -> {
            // An empty URL, including the no-UpdateVo case, shows an error toast and leaves the
            // tips panel in place.
            if (StringUtils.stringIsEmpty(fileDownloadBean.getFileUrl())){
                ToastUtils.showCustomToast(getContext(),ResourceUtils.getInstance().getString("xl_sdk_not_download_url_error"));
                return;
            }
            llTipsRoot.setVisibility(View.GONE);
            llProgressRoot.setVisibility(View.VISIBLE);
            tvInstallApk.setVisibility(View.GONE);

           // The progress display is reset to 0% here because the listener only updates it when
           // the manager reports progress.
           DownloadManager.getInstance().startDowning(fileDownloadBean);
            tvTips.setText("0%");
            progressBar.setProgress(0);
        });
        tvInstallApk.setOnClickListener(view -> {
            installApk(fileDownloadBean);
        });
        // The float progress is truncated, not rounded, so 42.9 shows as "42%". On
        // STATUS_SUCCESSFUL the display is forced to 100%, installation starts at once, and the
        // install button stays visible so the user can start it again.
        mDownloadListener = (progress, downloadBean) -> {
            tvTips.setText((int) progress+"%");
            progressBar.setProgress((int) progress);
            if (downloadBean.getDownLoadState() == DownLoadState.STATUS_SUCCESSFUL){
                tvTips.setText("100%");
                progressBar.setProgress(100);
                tvInstallApk.setVisibility(View.VISIBLE);
                installApk(downloadBean);
            }
        };
        DownloadManager.getInstance().setDownloadListener(mDownloadListener);

    }

    @Override
    public void dismiss() {
        // The closed dialog no longer follows downloads.
        DownloadManager.getInstance().removeDownloadListener(mDownloadListener);
        super.dismiss();
    }

    private void installApk(FileDownloadBean fileDownloadBean){
        // Without a current activity the install request is silently dropped.
        Activity currentActivity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (currentActivity!=null){
            FileUtils.installApk(fileDownloadBean.getGameName(),fileDownloadBean.getGameId(),currentActivity);
        }
    }

    @Override
    protected Boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getDialogWidth() {
        // Defaults to 248dp, narrowed to the screen width minus 20dp when the screen is narrower.
        // At density 3, 248dp is 744px, so a 720px screen gives 720 - 60 = 660px. A failure while
        // reading the screen width keeps the 248dp value.
        int w = DensityUtil.dp2pxInt(248.0f);
        try {
            float screenWidth = DensityUtil.getScreenWidth();
            if (screenWidth < w) {
                w = (int) (screenWidth - DensityUtil.dp2pxInt(20.0f));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return w;
    }
    @Override
    protected String setLayout() {
        // A layout resource name, not an id; BaseDialog resolves it.
        return "xl_sdk_dialog_update";
    }

    @Override
    protected boolean canCancelable() {
        return false;
    }

    @Override
    protected boolean clickCancelOutSize() {
        return false;
    }

}
