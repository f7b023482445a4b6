/*
 * Base for the SDK's activities. onCreate first sets up the status bar, then inflates a layout
 * whose resource name comes from setLayout, then calls initView with that view and finally
 * loadData. Subclasses can therefore find child views in initView and fill them afterwards. The
 * protected hooks supply the keyboard and status bar settings that initStatusBar passes to
 * ImmersionBar, and any of them can be overridden. With the defaults the status bar is transparent
 * with dark font, navigation bar handling is off, and keyboardEnable receives false.
 */
package com.xl.sdklibrary.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.xl.sdklibrary.base.listener.OnKeyboardListener;
import com.xl.sdklibrary.base.nav.ImmersionBar;
import com.xl.sdklibrary.utils.ResourceUtils;

public abstract class BaseActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The layout is looked up by name at run time, so setLayout must name a layout that exists
        // in the packaged resources.
        View view = layoutInflater.inflate(ResourceUtils.getInstance().getLayoutId(setLayout()), null);
        setContentView(view);
        initView(view);
        loadData();
    }

    protected void initStatusBar() {
        // A subclass returning false skips ImmersionBar entirely, so none of the keyboard or color
        // hooks below are consulted.
        if (statusBarTransparent()) {
            ImmersionBar.with(this).keyboardMode(onKeyboardMode()).keyboardEnable(onKeyboard())
                    .transparentStatusBar()
                    .setOnKeyboardListener(new OnKeyboardListener() {
                        @Override
                        public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
                            // Keyboard show and hide events are forwarded to onKeyListener, which
                            // does nothing unless a subclass overrides it.
                            onKeyListener(isPopup,keyboardHeight);
                        }
                    })
                    .navigationBarEnable(false)
                    .statusBarColor(onStatusBarColor())
                    .statusBarDarkFont(onStatusBarDarkFont(), 0.2f)
                    .init();
        }
    }

    protected void onKeyListener(boolean isPopup, int keyboardHeight) {

    }

    protected int onKeyboardMode() {
        // Combined flags: resize the window when the soft keyboard appears, and keep the keyboard
        // hidden when the activity opens.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
    }


    protected boolean onKeyboard() {
        return false;
    }

    protected int onStatusBarColor() {
        return android.R.color.transparent;
    }

    protected boolean onStatusBarDarkFont() {
        return true;
    }

    protected boolean statusBarTransparent() {
        return true;
    }

    /**
     * 通过布局产生view
     */
    protected abstract String setLayout();

    /**
     * 初始化控件
     * @param view view
     */
    protected abstract void initView(View view);


    protected abstract void loadData();
}
