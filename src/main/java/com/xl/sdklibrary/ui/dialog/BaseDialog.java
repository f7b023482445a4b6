/*
 * Base class for the SDK's dialogs. onCreate inflates a layout named by the subclass, sets cancel
 * behavior and then calls initView. onStart writes dim, size, gravity and animation into the
 * window attributes, and goes full screen if the subclass asks for it. Subclasses change behavior
 * only by overriding the protected hooks: 0 for width or height means wrap content, and -1 from
 * getAnimation means no animation is set.
 */
package com.xl.sdklibrary.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.xl.sdklibrary.utils.ResourceUtils;

/**
 * 弹窗基类，这里主要把外部样式配置进弹窗
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        // The theme is looked up by style name, so the resource must exist in the host package.
        this(context, ResourceUtils.getInstance().getStyleId("Xl.Theme.CommonDialog"));
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Attributes are applied in onStart rather than onCreate, so they are written again each time
     * the dialog is shown.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();

            //背景遮挡度
            params.dimAmount = getDimAmount();

            // 0 is the "not set" value; any other number, including MATCH_PARENT (-1), is used as
            // the width.
            if (getDialogWidth() != 0) {
                //宽
                params.width = getDialogWidth();
            } else {
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            if (getDialogHeight() != 0) {
                //高
                params.height = getDialogHeight();
            } else {
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            params.gravity = getGravity();
            // -1 leaves the theme's window animation untouched.
            if (getAnimation() != -1) {
                //提供动画主题
                params.windowAnimations = getAnimation();
            }
            window.setAttributes(params);
        }
        // Runs after setAttributes, so fullScreenWindow reads the attributes already updated and
        // adds the cutout mode to them.
        if (isFullScreen()) {
            fullScreenWindow();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the root layout's own layout params are not kept; the
        // size comes from onStart instead.
        View rootView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getInstance().getLayoutId(setLayout()), null);
        setContentView(rootView);

        // Cancel settings are made before initView, so a subclass can still change them there.
        setCanceledOnTouchOutside(clickCancelOutSize());
        setCancelable(canCancelable());

        initView(rootView);
    }

    /**
     * 提供属性动画
     * @return
     */
    protected int getAnimation() {
        // Only subclasses that override animationBottom get the bottom slide style; the rest
        // return -1.
        if (animationBottom()) {
            return ResourceUtils.getInstance().getStyleId("Xl.Style.Translation.BottomDialog.Animation");
        } else {
            return -1;
        }
    }

    /**
     * 是否动画从底部弹出
     * @return
     */
    protected boolean animationBottom() {
        return false;
    }
    //返回弹窗主布局
    protected abstract String setLayout();
    //返回弹窗宽度
    protected int getDialogWidth() {
        return 0;
    }
    //返回弹窗高度
    protected int getDialogHeight() {
        return 0;
    }
    /**
     * 设置屏幕背景可见度
     * @return
     */
    protected float getDimAmount() {
        // 0 gives no dimming and 1 gives a fully dark backdrop.
        return 0.6f;
    }

    //返回弹窗展示的位置
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * A boxed Boolean; onStart unboxes it, so an override must not return null.
     */
    protected Boolean isFullScreen() {
        return false;
    }

    //是否允许点击Backs键取消
    protected boolean canCancelable() {
        return true;
    }
    //是否允许点击外部取消
    protected boolean clickCancelOutSize() {
        return true;
    }


    /**
     * 初始化View
     * @param rootView
     */
    protected abstract void initView(View rootView);


    //设置全屏展示 (忽略透明状态栏，即便是沉浸式，弹窗也会被顶下去，设置后恢复)
    private void fullScreenWindow() {
        Window window = getWindow();
        if (window == null) return;
        // Hides the status bar for this dialog window.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams attributes = window.getAttributes();
        // From Android P onward, the window is allowed to draw into the display cutout on the
        // short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Sticky immersive mode: the system bars stay hidden and reappear only briefly after a
        // swipe from the edge.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        View decorView = window.getDecorView();
        // Clears the decor view's padding so the content reaches the window edges.
        decorView.setPadding(0, 0, 0, 0);
        decorView.setSystemUiVisibility(uiOptions);
        window.setAttributes(attributes);
    }
}
