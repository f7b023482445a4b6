/*
 * Shows a two-button logout confirmation, and each button closes the dialog and then reports the
 * choice to the LogOutListener given at construction: commit leads to logoutInvoke and cancel to
 * cancelInvoke. The width shrinks to fit narrow screens, and closing on an outside tap is turned
 * off.
 */
package com.xl.sdklibrary.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.xl.sdklibrary.listener.LogOutListener;
import com.xl.sdklibrary.utils.DensityUtil;
import com.xl.sdklibrary.utils.ResourceUtils;

public class LogoutGameDialog extends BaseDialog {


    private LogOutListener mListener = null;

    public LogoutGameDialog(Context context, LogOutListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void initView(View mRootView) {
        TextView tvCancel = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_cancel_logout"));
        TextView tvCommit = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_commit_logout"));

        // Dismissing first means the dialog is already closing when the listener runs; with a null
        // listener the button only closes the dialog.
        tvCommit.setOnClickListener(view -> {
            dismiss();
            if (mListener != null) {
                mListener.logoutInvoke();
            }
        });

        tvCancel.setOnClickListener(view -> {
            dismiss();
            if(mListener != null){
                mListener.cancelInvoke();
            }
        });
    }

    @Override
    protected String setLayout() {
        return "xl_sdk_dialog_logout_game";
    }


    @Override
    protected Boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getDialogWidth() {
        // Starts at 248dp, but on a narrower screen uses the screen width less 20dp. For example,
        // a 720px screen with 248dp at 744px and 20dp at 60px gives 660px. If reading the screen
        // width throws, the 248dp value is kept.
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
}
