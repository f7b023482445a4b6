/*
 * Shows SDK toasts by filling a ToastVo and handing it to CustomToastManager, either as plain
 * messages with no icon or as pay messages with a named drawable icon. The private helpers show a
 * view as a window overlay, or as a system Toast if adding the window fails. Both remove the view
 * after 2000 ms through a main-thread Handler.
 */
package com.xl.sdklibrary.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.xl.sdklibrary.Manager.CustomToastManager;
import com.xl.sdklibrary.vo.ToastVo;

public class ToastUtils {

    /**
     * Bound to the main looper, so the delayed removals run on the UI thread whichever thread
     * posted them.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());


    public static void showCustomToast(Context context, String msg){
        ToastVo toastVo = new ToastVo();
        toastVo.setMessage(msg);
        toastVo.setPayToast(false);
        toastVo.setIconDrawableName("");
        CustomToastManager.getInstance().showToast(toastVo);
    }

    public static void showPayToast(String msg,String iconDrawableName){
        ToastVo toastVo = new ToastVo();
        toastVo.setMessage(msg);
        toastVo.setPayToast(true);
        toastVo.setIconDrawableName(iconDrawableName);
        CustomToastManager.getInstance().showToast(toastVo);
    }


    private static void showCustomWindowToast(Context context, View iconImageView) {
        try {

            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            // The window neither takes focus nor receives touches, so input keeps reaching the
            // screen beneath it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.windowAnimations = 0;

            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            // addView can throw, for example when the context has no valid window token; the catch
            // then falls back to a system Toast with the same view.
            wm.addView(iconImageView, layoutParams);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checking the parent skips removal when the view is no longer attached, a
                    // case where removeView would throw.
                    if (iconImageView.getParent() != null) {
                        wm.removeView(iconImageView);
                    }
                }
            }, 2000);
            LogUtils.e("toastUtils error = " +  context);
        } catch (Exception e) {
            LogUtils.e("toastUtils error = " +e.getMessage()+ context);
            showSystemToast(context, iconImageView);
        }
    }

    private static void showSystemToast(Context context, View itemView) {
        try {
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(itemView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // cancel hides the toast after the same 2000 ms used by the window path.
                    toast.cancel();
                }
            }, 2000);
        } catch (Exception e) {
            LogUtils.e("error = " + e.getMessage());
        }
    }

}
