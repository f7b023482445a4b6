package com.xl.sdklibrary.utils;

import android.content.Context;
import android.util.TypedValue;

import com.xl.sdklibrary.Manager.AppCoreManger;

/**
 * 屏幕大小管理
 */

public class DensityUtil {

    /**
     * dp value 转 px value
     * <p>
     * 如果要适配字体的大小，请使用 {@link #sp2px(float)}
     *
     * @param dpValue dp value
     * @return px value
     */
    public static Float dp2px(float dpValue) {
        // Without a global context the input is returned unscaled, so callers get dp treated as px
        // rather than an exception.
        final Context context = AppCoreManger.getInstance().getGlobalContext();
        if (context == null) {
            return dpValue;
        }
        // density is the dp-to-px factor, e.g. 2.0 on an xhdpi screen turns 16dp into 32px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale;
    }

    /**
     * sp value 转 px value，推荐使用这个方法让字体在各个分辨率下显示的大小基本相同
     *
     * @param spValue sp value
     * @return px value
     */
    public static Float sp2px(float spValue) {
        final Context context = AppCoreManger.getInstance().getGlobalContext();
        if (context == null) {
            return spValue;
        }
        // Unlike dp2px this also applies the user's font scale, e.g. 14sp at density 2.0 and font
        // scale 1.15 gives 32.2px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }


    /**
     * px value 转 dp value
     * <p>
     * 如果要适配字体的大小，请使用 {@link #sp2px(float)} ()}
     *
     * @param pxValue px value
     * @return dp value
     */
    public static Float px2dp(float pxValue) {
        final Context context = AppCoreManger.getInstance().getGlobalContext();
        if (context == null) {
            return pxValue;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dp2px, e.g. 32px at density 2.0 gives 16dp; with no context the px value
        // comes back unchanged.
        return pxValue / scale;
    }

    public static int px2dpInt(float pxValue) {
        // intValue truncates toward zero, so 15.9 becomes 15, not 16.
        return px2dp(pxValue).intValue();
    }

    public static int dp2pxInt(float dpValue) {
        return dp2px(dpValue).intValue();
    }

    /**
     * 获取屏幕宽度
     *
     * @return
     */
    public static float getScreenWidth() {
        // Any failure, including a missing global context, yields 0 rather than throwing.
        int width = 0;
        try {
            width = AppCoreManger.getInstance().getGlobalContext().getResources().getDisplayMetrics().widthPixels; // 屏幕宽度（像素）
        } catch (Exception e) {
            e.printStackTrace();
        }

        return width;
    }

    /**
     * 获取屏幕高度
     *
     * @return
     */
    public static float getScreenHeight() {
        int height = 0;
        try {
            height = AppCoreManger.getInstance().getGlobalContext().getResources().getDisplayMetrics().heightPixels; // 屏幕高度（像素）
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    /**
     * 获取状态栏高度
     *
     * @return
     */
    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Context context = AppCoreManger.getInstance().getGlobalContext();
            // getIdentifier returns 0 when the dimen is not found, and getDimensionPixelSize then
            // throws, which leaves the result at 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * @param h       要换算的高度
     * @param scaleH  高度缩放因子
     * @param screenH 手机实际屏幕高度--单位是像素
     * @return 计算后的高度
     */
    public static int proportionHeight(int h, int scaleH, int screenH) {
        // The two 0.1 factors cancel, so this is screenH * h / scaleH in floating point, e.g.
        // h=100, scaleH=1920, screenH=2400 gives 125; scaleH of 0 gives Infinity, which casts to
        // Integer.MAX_VALUE.
        return (int) (screenH * ((h * 0.1) / (scaleH * 0.1)));
    }

    /**
     * @param w       要换算的宽度
     * @param screenW 手机实际屏幕宽度--单位是像素
     * @param scaleW  宽度缩放因子
     * @return 计算后的宽度
     */
    public static int proportionWidth(int w, int screenW, int scaleW) {
        // Same ratio as proportionHeight, but the parameters are in a different order: screen size
        // comes second here.
        return (int) (screenW * ((w * 0.1) / (scaleW * 0.1)));
    }

}
