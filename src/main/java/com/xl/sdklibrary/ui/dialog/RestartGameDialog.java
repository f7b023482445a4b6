/*
 * Tells the player that the game must restart, with one confirm button that closes the dialog and
 * calls logoutInvoke. The title and body are chosen from MetaInfoManager's restart type. Half a
 * second after the view is built, the floating view is destroyed through FloatViewManager.
 * Cancelling and outside taps are disabled, so confirm is the only exit the dialog offers.
 */
package com.xl.sdklibrary.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xl.sdklibrary.Manager.FloatViewManager;
import com.xl.sdklibrary.Manager.MetaInfoManager;
import com.xl.sdklibrary.enums.RestartGameType;
import com.xl.sdklibrary.listener.LogOutListener;
import com.xl.sdklibrary.utils.DensityUtil;
import com.xl.sdklibrary.utils.ResourceUtils;

public class RestartGameDialog extends BaseDialog {

    private LogOutListener mListener = null;
    /**
     * Static and bound to the main looper, so one handler is shared by all instances and delayed
     * work runs on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());


    public RestartGameDialog(Context context, LogOutListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void initView(View mRootView) {
        TextView tvRestartTitle = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_restart_title"));
        TextView tvRestartContent = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_restart_content"));
        TextView tvCommit = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_commit_restart"));

        // Only restartLoginType selects the first text pair; any other type value gets the second
        // pair.
        if(MetaInfoManager.getInstance().getRestartGameType() == RestartGameType.restartLoginType.getType()){
            tvRestartTitle.setText(ResourceUtils.getInstance().getString("xl_sdk_restart_game_tips1"));
            tvRestartContent.setText(ResourceUtils.getInstance().getString("xl_sdk_restart_game_content1"));
        }else{
            tvRestartTitle.setText(ResourceUtils.getInstance().getString("xl_sdk_restart_game_tips2"));
            tvRestartContent.setText(ResourceUtils.getInstance().getString("xl_sdk_restart_game_content2"));
        }

        tvCommit.setOnClickListener(view -> {
            dismiss();
            if (mListener != null) {
                mListener.logoutInvoke();
            }
        });
        // Scheduled 500 ms ahead with no removal anywhere, so it runs even if the dialog was
        // already confirmed and closed.
        mHandler.postDelayed(() -> FloatViewManager.getInstance().destroyFloat(),500L);
    }

    @Override
    protected String setLayout() {
        return "xl_sdk_dialog_restart_game";
    }


    @Override
    protected Boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean canCancelable() {
        return false;
    }

    @Override
    protected int getDialogWidth() {
        // 248dp, or the screen width less 20dp when the screen is narrower; a failed screen read
        // keeps 248dp.
        int width = DensityUtil.dp2pxInt(248);
        try {
            float screenWidth = DensityUtil.getScreenWidth();
            if(screenWidth < width){
                width = (int) (screenWidth - DensityUtil.dp2pxInt(20));
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return width;
    }

    @Override
    protected boolean clickCancelOutSize() {
        return false;
    }


    @Override
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
