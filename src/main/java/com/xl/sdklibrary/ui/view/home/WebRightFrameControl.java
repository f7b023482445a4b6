/*
 * Keeps a stack of LeftRoundWebView layers inside an inner FrameLayout, with the newest layer on
 * top. addWebView builds a layer on the current activity's UI thread and sets its URL. It routes
 * the layer's close request to removeTopWebView, then pushes the layer. Listener calls go through
 * a main-looper Handler: showControl when a layer is added, hidden when the stack empties or is
 * cleared. initView must run before use, since it creates the stack and finds the frame.
 */
package com.xl.sdklibrary.ui.view.home;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.listener.HiddenWebControlListener;
import com.xl.sdklibrary.ui.view.BaseFrameLayout;
import com.xl.sdklibrary.utils.LogUtils;
import com.xl.sdklibrary.utils.ResourceUtils;

import java.util.Stack;

/**
 * 用于统一控制module 层的弹窗，用于调用二级页面，打开窗口时候调用，一个窗口调用一个层级
 */
public class WebRightFrameControl extends BaseFrameLayout {

    /**
     * The top of the stack is the most recently added layer. The stack is null until initView
     * runs.
     */
    private Stack<LeftRoundWebView> webViewStack;
    private FrameLayout mFrameLayout;
    private HiddenWebControlListener mListener;

    /**
     * Static, so one main-thread Handler is shared by every instance; it only posts listener
     * calls.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public String getLayoutId() {
        return "xl_sdk_web_right_frame_control";
    }

    public WebRightFrameControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View view) {
        webViewStack = new Stack<>();
        mFrameLayout = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_right_web_control"));
    }

    /**
     * 添加一个webView
     *
     * @param url webView链接
     */
    public void addWebView(final String url) {
        Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
        // A layer is added only when the current activity is alive and initView has already found
        // the frame.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && mFrameLayout != null) {
            // The layer is created, attached, loaded and wired before it is pushed, all in one
            // UI-thread task.
            activity.runOnUiThread(() -> {
                LeftRoundWebView roundWebView = new LeftRoundWebView(activity);
                attachView(roundWebView);
                roundWebView.setUrlNoCache(url);
                setRemoveListener(roundWebView);
                if (webViewStack != null) {
                    webViewStack.push(roundWebView);
                }
            });
            // Shown only when a layer is added; without an activity nothing is stacked to hide.
            if (mListener != null) mHandler.post(() -> mListener.showControl());
        }
    }

    private void attachView(LeftRoundWebView roundWebView) {
        if (mFrameLayout != null) {
            // Each layer fills the frame, and the last child added is drawn over earlier layers.
            roundWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFrameLayout.addView(roundWebView);
        }
    }

    private void setRemoveListener(LeftRoundWebView roundWebView) {
        // A close request from any layer pops the current top of the stack, not necessarily the
        // layer that asked.
        roundWebView.setRemoveListener(this::removeTopWebView);
    }

    /**
     * Requires a non-empty stack, because Stack.pop throws EmptyStackException on an empty one.
     * canGoBack catches and logs that exception.
     */
    private synchronized void removeTopWebView() {
        // Starts true so that a missing stack counts as empty and the control is still hidden.
        boolean isEmpty = true;
        if (webViewStack != null) {
            LeftRoundWebView webView = webViewStack.pop();
            if (webView != null) {
                destroyWeb(webView);
            }
            // The control hides only after the last layer is removed. With three layers, two pops
            // post nothing and the third posts hidden.
            isEmpty = webViewStack.isEmpty();
        }
        if (mListener != null && isEmpty) mHandler.post(() -> mListener.hidden());
    }

    /**
     * 删除所有的webView
     */
    public synchronized void removeAllWeb() {
        if (webViewStack == null) return;
        // Iteration runs from the bottom of the stack up, so layers are destroyed in push order.
        for (LeftRoundWebView roundWebView : webViewStack) {
            destroyWeb(roundWebView);
        }
        webViewStack.clear();
        // hidden is posted even if the stack held nothing.
        if (mListener != null) mHandler.post(() -> mListener.hidden());
    }

    /**
     * 判断返回
     */
    public boolean canGoBack() {
        // True whenever a layer exists: the top layer goes back in its own history or is popped.
        // False means there were no layers, so the caller handles back.
        try {
            if (webViewStack == null) return false;
            if (webViewStack.isEmpty()) return false;
            LeftRoundWebView roundWebView = webViewStack.peek();
            if (roundWebView != null) {
                // The layer's canGoBack result decides the pop: the top layer is removed only when
                // that call returns false.
                if (!roundWebView.canGoBack()) {
                    removeTopWebView();
                }
                return true;
            }
        } catch (Exception e) {
            // Errors are logged and reported as not consumed, which returns false.
            LogUtils.e("error = " + e.getMessage());
        }
        return false;
    }

    /**
     * 删除Web
     */
    public void destroyWeb(LeftRoundWebView roundWebView) {
        if (roundWebView == null) return;
        // Detaches the layer from its parent before tearing down its contents.
        ViewParent viewParent = roundWebView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(roundWebView);
        }
        roundWebView.destroyWeb();
    }

    public void setWebHiddenListener(HiddenWebControlListener listener) {
        mListener = listener;
    }

}
