/*
 * Collects status bar, navigation bar and soft keyboard settings through chained setters, and
 * applies them to the activity window only when init runs. init sets the soft input mode and
 * layout flags and picks the status bar colour, darkening it on systems without light-status-bar
 * support. When keyboard handling or a listener was set, init also installs a global layout
 * listener that measures the keyboard from the visible frame.
 */
package com.xl.sdklibrary.base.nav;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.xl.sdklibrary.base.listener.OnKeyboardListener;

/**
 * 沉浸式状态栏: 内容延伸到状态栏下方，状态栏使用指定颜色和图标深浅，并可监听软键盘
 */
public class ImmersionBar {

    private final Activity mActivity;
    /**
     * Defaults to adjustResize and is passed unchanged to setSoftInputMode in init.
     */
    private int mKeyboardMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    private boolean mKeyboardEnable = false;
    private OnKeyboardListener mKeyboardListener = null;
    private boolean mNavigationBarEnable = true;
    private int mStatusBarColor = Color.BLACK;
    private boolean mDarkFont = false;
    private float mDarkAlpha = 0f;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /**
     * 软键盘模式，即 Window.setSoftInputMode 的参数
     */
    public ImmersionBar keyboardMode(int mode) {
        mKeyboardMode = mode;
        return this;
    }

    /**
     * 为 true 时键盘弹出会把内容底部顶起键盘的高度(内容延伸到状态栏时 adjustResize 不生效)
     */
    public ImmersionBar keyboardEnable(boolean enable) {
        mKeyboardEnable = enable;
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        mStatusBarColor = Color.TRANSPARENT;
        return this;
    }

    public ImmersionBar setOnKeyboardListener(OnKeyboardListener listener) {
        mKeyboardListener = listener;
        return this;
    }

    /**
     * false 时不改动虚拟按键栏
     */
    public ImmersionBar navigationBarEnable(boolean enable) {
        mNavigationBarEnable = enable;
        return this;
    }

    /**
     * @param colorRes 颜色资源 id
     */
    public ImmersionBar statusBarColor(int colorRes) {
        // The colour is resolved immediately, so the activity's resources must be available when
        // this is called.
        mStatusBarColor = mActivity.getResources().getColor(colorRes);
        return this;
    }

    /**
     * @param dark  状态栏图标是否深色
     * @param alpha 不支持深色图标的系统(6.0以下)上，状态栏颜色向黑色加深的比例
     */
    public ImmersionBar statusBarDarkFont(boolean dark, float alpha) {
        mDarkFont = dark;
        mDarkAlpha = alpha;
        return this;
    }

    public void init() {
        Window window = mActivity.getWindow();
        if (window == null) return;
        window.setSoftInputMode(mKeyboardMode);

        // Below Android 6.0 the light status bar flag does not exist, so dark icons are
        // approximated by darkening the bar colour instead.
        int color = mStatusBarColor;
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (mDarkFont) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                color = darken(color, mDarkAlpha);
            }
        }
        // The translucent flag must be cleared, and system bar backgrounds drawn by the window,
        // for setStatusBarColor and setNavigationBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (mNavigationBarEnable) {
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        window.setStatusBarColor(color);
        window.getDecorView().setSystemUiVisibility(uiFlags);

        // Evaluated once here, so enabling keyboard handling or setting a listener after init has
        // no effect.
        if (mKeyboardEnable || mKeyboardListener != null) {
            listenKeyboard(window);
        }
    }

    /**
     * Scales each RGB channel by 1 - alpha and raises the colour's alpha to at least 255 * alpha.
     * For example, with alpha 0.2 a transparent colour becomes ARGB(51, 0, 0, 0), a light black
     * tint, while opaque 0xFF336699 becomes (255, 40, 81, 122).
     */
    private static int darken(int color, float alpha) {
        float keep = 1 - alpha;
        return Color.argb(Math.max(Color.alpha(color), (int) (255 * alpha)),
                (int) (Color.red(color) * keep), (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
    }

    /**
     * 根据窗口可见区域判断键盘开关和高度
     */
    private void listenKeyboard(Window window) {
        View decorView = window.getDecorView();
        ViewGroup content = decorView.findViewById(android.R.id.content);
        final boolean[] lastOn = {false};
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            int rootHeight = decorView.getRootView().getHeight();
            int keyboardHeight = Math.max(0, rootHeight - rect.bottom);
            // Only a hidden height above a quarter of the root height counts as a keyboard. With a
            // 2000 px root, a visible bottom of 1200 hides 800 > 500, so on; a bottom of 1900
            // hides only 100, which is reported as 0.
            boolean on = keyboardHeight > rootHeight / 4;
            if (!on) keyboardHeight = 0;
            // Padding is set only when it differs, since each setPadding causes another layout
            // pass that calls this listener again.
            if (mKeyboardEnable && content != null && content.getPaddingBottom() != keyboardHeight) {
                content.setPadding(0, 0, 0, keyboardHeight);
            }
            // The listener hears only open and close transitions, not height changes while the
            // keyboard stays open; lastOn is an array so the lambda can update it.
            if (on != lastOn[0]) {
                lastOn[0] = on;
                if (mKeyboardListener != null) {
                    mKeyboardListener.onKeyboardChange(on, keyboardHeight);
                }
            }
        });
    }
}
