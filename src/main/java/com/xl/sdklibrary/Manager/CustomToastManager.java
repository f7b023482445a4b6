/*
 * Shows queued text or icon-and-text messages one at a time as small centered overlay windows.
 * showToast adds to a FIFO queue and calls showNextToast only when nothing is on screen.
 * showNextToast then calls itself again every two seconds through the main-thread handler until
 * the queue is empty, which clears isShowing. Views are inflated against the front activity, or
 * the global context when there is none, and added through that context's WindowManager. If adding
 * the window fails, the same view is shown as a system Toast, which continues the chain after the
 * same two seconds.
 */
package com.xl.sdklibrary.Manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xl.sdklibrary.utils.LogUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.vo.ToastVo;

import java.util.LinkedList;
import java.util.Queue;

/**
 * @apiNote 自定义土司
 */
public class CustomToastManager {

    /**
     * Bound to the main looper, so the delayed steps that hide a toast and show the next one run
     * on the UI thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The view currently or most recently added; showNextToast removes it before building the next
     * one.
     */
    private View mToastView;

    @SuppressLint("StaticFieldLeak")
    private static volatile CustomToastManager instance = null;

    /**
     * Reassigned only when a toast is added, which happens after the previous view has been
     * removed through the old value.
     */
    private WindowManager windowManager;

    private CustomToastManager() {
    }

    public static CustomToastManager getInstance() {
        if (instance == null) {
            synchronized (CustomToastManager.class) {
                if (instance == null) {
                    instance = new CustomToastManager();
                }
            }
        }
        return instance;
    }

    private final Queue<ToastVo> messageQueue = new LinkedList<>();

    // 标记当前是否正在展示 Toast
    private boolean isShowing = false;


    /**
     * @apiNote 简化自定义Toast
     */
    public void showToast(ToastVo message) {
        // A null entry is accepted here and skipped later, when showNextToast polls it.
        messageQueue.offer(message);
        // 如果当前没有展示 Toast，那么就展示第一条
        if (!isShowing) {
            showNextToast();
        }

    }

    /**
     * @apiNote 展示下一个Toast
     */
    private void showNextToast() {
        // An empty queue ends the chain; clearing isShowing lets the next showToast call start a
        // new one.
        if (messageQueue.isEmpty()) {
            isShowing = false;
            return;
        }
        // 标记为正在展示 Toast
        isShowing = true;
        // 获取队列中的第一条消息并移除
        ToastVo message = messageQueue.poll();
        // Takes the previous toast off screen if it is still attached, using the WindowManager
        // that added it.
        if (mToastView != null && mToastView.getParent() != null) {
            windowManager.removeView(mToastView);
        }
        if (message == null) {
            showNextToast();
            return;
        }

        if (message.isPayToast()) {
            mToastView = customPayToastView(message);
        } else {
            mToastView = customMessageToastView(message.getMessage());
        }

        // Null comes back when the message text is empty or when inflation or view lookup throws.
        if (mToastView == null) {
            // 无法生成视图时跳过该条，继续展示队列中的下一条
            showNextToast();
            return;
        }
        try {
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER; //居中展示
            // The overlay never takes input from the app below.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE; //不可获取焦点、不可触摸
            params.format = PixelFormat.TRANSLUCENT; // 可透明
            params.windowAnimations = 0;// 无动画

            // The WindowManager is taken for each toast from the activity in front, or else the
            // global context, so a finished activity's window manager is not kept.
            Context activity = ActivityCoreManager.getInstance().getCurrentActivity();
            windowManager = (WindowManager) (activity != null ? activity : AppCoreManger.getInstance().getGlobalContext()).getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(mToastView, params);
            // 展示 Toast，在两秒后隐藏并展示下一条消息
            mHandler.postDelayed(() -> {
                // The lambda reads the field when it runs, and the parent check skips removeView
                // for a view that is no longer attached. Each toast stays about 2000 ms, so three
                // queued messages take about six seconds in all.
                if (mToastView.getParent() != null) {
                    windowManager.removeView(mToastView);
                }
                showNextToast();
            }, 2000L);

        } catch (Exception e) {
            LogUtils.e("toastUtils error = " + e.getMessage());
            // Falls back to a system Toast with the same view; that path also moves the queue on
            // after two seconds.
            showSystemToast(mToastView);
        }
    }

    /**
     * @apiNote 自定义支付Toast
     */
    private View customPayToastView(ToastVo toastVo) {
        try {
            Context activity = ActivityCoreManager.getInstance().getCurrentActivity();
            if (activity == null) {
                activity = AppCoreManger.getInstance().getGlobalContext();
            }
            String tips = toastVo.getMessage();
            String iconDrawableName = toastVo.getIconDrawableName();
            // Empty text yields no view, and the caller skips the message.
            if (!StringUtils.stringIsEmpty(tips)) {
                LayoutInflater inflate = LayoutInflater.from(activity);
                @SuppressLint("InflateParams")
                View view = inflate.inflate(ResourceUtils.getInstance().getLayoutId("xl_sdk_custom_pay_toast"), null);
                ImageView ivIcon = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_pay_toast_icon"));
                TextView tvTips = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_pay_toast"));
                tvTips.setText(tips);
                // With no icon name the icon is GONE rather than INVISIBLE, so it takes no space
                // in the layout.
                if (StringUtils.stringNotEmpty(iconDrawableName)) {
                    ivIcon.setVisibility(View.VISIBLE);
                    int iconId = ResourceUtils.getInstance().getDrawableId(iconDrawableName);
                    ivIcon.setImageResource(iconId);
                } else {
                    ivIcon.setVisibility(View.GONE);

                }
                return view;
            }
        } catch (Exception e) {
            LogUtils.e("error = " + e.getMessage());
        }
        // Reached for empty text, or after any exception during inflation or view lookup.
        return null;
    }

    /**
     * @apiNote 自定义消息Toast
     */
    private View customMessageToastView(String tips) {
        try {
            Context activity = ActivityCoreManager.getInstance().getCurrentActivity();
            if (activity == null) {
                activity = AppCoreManger.getInstance().getGlobalContext();
            }
            if (!StringUtils.stringIsEmpty(tips)) {
                LayoutInflater inflate = LayoutInflater.from(activity);
                @SuppressLint("InflateParams")
                View view = inflate.inflate(ResourceUtils.getInstance().getLayoutId("xl_sdk_custom_toast"), null);
                TextView tvTips = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_toast"));
                tvTips.setText(tips);
                return view;
            }
        } catch (Exception e) {
            LogUtils.e("error = " + e.getMessage());
        }
        return null;
    }

    /**
     * @apiNote 系统Toast
     */
    private void showSystemToast(View view) {
        try {
            Context context = AppCoreManger.getInstance().getGlobalContext();
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // 展示 Toast，在两秒后隐藏并展示下一条消息
            mHandler.postDelayed(() -> {
                // Cancelling before showNextToast keeps the system toast from staying up alongside
                // the next message.
                toast.cancel();
                showNextToast();
            }, 2000L);

        } catch (Exception e) {
            LogUtils.e("error = " + e.getMessage());
            // The queue goes on with the next toast, on the main thread.
            mHandler.post(this::showNextToast);
        }
    }
}
