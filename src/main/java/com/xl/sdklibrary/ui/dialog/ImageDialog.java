/*
 * A full-screen dialog that loads one image into a square view, with a close button. Both close
 * and Back call DialogManager.dismissDialog rather than dismissing the dialog directly.
 */
package com.xl.sdklibrary.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xl.sdklibrary.Manager.DialogManager;
import com.xl.sdklibrary.utils.DensityUtil;
import com.xl.sdklibrary.utils.ImageUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.vo.AutoLinkVo;

/**
 * 图片弹窗: 全屏遮罩上显示一张方形图片(AutoLinkVo.content 为图片地址)，关闭时交给 DialogManager 显示下一个弹窗
 */
public class ImageDialog extends BaseDialog {

    private Activity mActivity = null;
    private AutoLinkVo mAutoLinkVo = null;

    public ImageDialog(Activity activity, AutoLinkVo autoLinkVo) {
        super(activity);
        mActivity = activity;
        mAutoLinkVo = autoLinkVo;
    }

    @Override
    protected void initView(View mRootView) {
        ImageView ivImage = mRootView.findViewById(ResourceUtils.getInstance()
                .getViewId("xl_sdk_iv_image_dialog"));
        View ivClose = mRootView.findViewById(ResourceUtils.getInstance()
                .getViewId("xl_sdk_iv_image_dialog_close"));

        // 图片为方形，边长取屏幕短边减 60dp，与文字弹窗一致
        int screenWidth = (int) DensityUtil.getScreenWidth();
        int screenHeight = (int) DensityUtil.getScreenHeight();
        ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
        // The same side length is used for width and height, taken from the shorter screen side,
        // so the image stays square and fits in either orientation. Example: a 1080x2340 px screen
        // at density 3 gives 60dp = 180 px, so each side is 1080 - 180 = 900 px.
        layoutParams.width = layoutParams.height = Math.min(screenWidth, screenHeight) - DensityUtil.dp2pxInt(60);

        // With no AutoLinkVo the view keeps its size but stays empty, and the dialog can still be
        // closed.
        if (mAutoLinkVo != null) {
            ImageUtils.loadImage(mActivity, mAutoLinkVo.getContent(), ivImage);
        }

        ivClose.setOnClickListener(view -> {
            DialogManager.getInstance().dismissDialog();
        });
    }

    @Override
    protected String setLayout() {
        return "xl_sdk_dialog_image";
    }

    @Override
    protected Boolean isFullScreen() {
        return true;
    }

    /**
     * 返回键与关闭按钮一样交给 DialogManager
     */
    @Override
    public void onBackPressed() {
        DialogManager.getInstance().dismissDialog();
    }

    @Override
    protected int getDialogHeight() {
        // MATCH_PARENT for both width and height makes the dialog window cover the whole screen.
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
