/*
 * Shows an AutoLinkVo's title and content in a square panel inside a dialog window that fills the
 * screen. The panel's side follows the shorter screen edge. Both the acknowledge button and Back
 * close through DialogManager.dismissDialog, and this class never calls its own dismiss.
 */
package com.xl.sdklibrary.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xl.sdklibrary.Manager.DialogManager;
import com.xl.sdklibrary.utils.DensityUtil;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.vo.AutoLinkVo;

public class TextDialog extends BaseDialog {

    private AutoLinkVo mAutoLinkVo = null;

    public TextDialog(Context context,AutoLinkVo autoLinkVo) {
        super(context);
        mAutoLinkVo = autoLinkVo;
    }


    @Override
    protected void initView(View mRootView) {

        LinearLayout llRoot = mRootView.findViewById(ResourceUtils.getInstance()
                .getViewId("xl_sdk_ll_text_root"));
        TextView tvTextTitle = mRootView.findViewById(ResourceUtils.getInstance()
                .getViewId("xl_sdk_tv_text_dialog_title"));
        TextView tvContent = mRootView.findViewById(ResourceUtils.getInstance()
                .getViewId("xl_sdk_tv_text_dialog_content"));
        TextView tvKnow = mRootView.findViewById(ResourceUtils.getInstance()
                .getViewId("xl_sdk_tv_know"));

        // With a null AutoLinkVo, the text views keep whatever the layout gives them.
        if(mAutoLinkVo != null){
            tvTextTitle.setText(mAutoLinkVo.getTitle());
            tvContent.setText(mAutoLinkVo.getContent());
        }

        int screenWidth = (int) DensityUtil.getScreenWidth();
        int screenHeight = (int) DensityUtil.getScreenHeight();
        ViewGroup.LayoutParams layoutParams = llRoot.getLayoutParams();
        // Width and height get the same value, the shorter screen edge less 60dp, which makes the
        // panel square. On a 1080x1920 screen with 60dp at 180px, the side is 900px.
        if(screenHeight > screenWidth){
            layoutParams.width = layoutParams.height = screenWidth - DensityUtil.dp2pxInt(60);
        }else{
            layoutParams.width = layoutParams.height = screenHeight - DensityUtil.dp2pxInt(60);
        }

        tvKnow.setOnClickListener(view -> {
            DialogManager.getInstance().dismissDialog();
        });
    }

    @Override
    protected String setLayout() {
        return "xl_sdk_dialog_text";
    }

    @Override
    protected Boolean isFullScreen() {
        return true;
    }

    @Override
    public void onBackPressed() {
        DialogManager.getInstance().dismissDialog();
    }

    @Override
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }


    @Override
    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected boolean clickCancelOutSize() {
        return false;
    }
}
