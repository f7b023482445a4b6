/*
 * Sets a capped size for dialogs and always shows them full screen. The size is 308dp by 300dp,
 * shrunk to the screen size minus 20dp when the screen is smaller. BaseDialog.onStart reads both
 * getters and isFullScreen to set up the window.
 */
package com.xl.sdklibrary.ui.dialog;

import android.content.Context;

import com.xl.sdklibrary.utils.DensityUtil;

public abstract class BaseLimitDialog extends BaseDialog {
    public BaseLimitDialog(Context context) {
        super(context);
    }

    @Override
    protected int getDialogWidth() {
        // Example at density 2: 308dp is 616px; on a 600px-wide screen, the width becomes 600 - 40
        // = 560px.
        int width = DensityUtil.dp2pxInt(308);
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
    protected int getDialogHeight() {
        // Same rule for height: 300dp, or the screen height minus 20dp when the screen is shorter.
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
    protected Boolean isFullScreen() {
        // Makes every subclass use BaseDialog.fullScreenWindow.
        return true;
    }
}
