/*
 * Owns one loading dialog shown over the current activity while a jump URL opens, plus a
 * main-thread timer that ends a payment check. checkOrderId, run on resume, asks the dialog and
 * the payment code to verify orders and arms a seven-second timeout. dismissDialog cancels that
 * timeout. If the timeout fires, the loading dialog and the payment-choice dialog are closed and a
 * payment-failure toast is shown.
 */
package com.xl.sdklibrary.Manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xl.sdklibrary.business.PayBusiness;
import com.xl.sdklibrary.ui.dialog.LoadWebDialog;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.ToastUtils;

/**
 * 描述:
 * 网页跳转加载弹窗管理者
 */
public class WebLoadingManager {
    private static volatile WebLoadingManager loadingManager;
    private static final Handler mHandler = new Handler(Looper.getMainLooper()); // 跳转超时销毁弹窗使用的Handler

    private WebLoadingManager() {

    }

    public static WebLoadingManager getInstance() {
        if (loadingManager == null) {
            synchronized (WebLoadingManager.class) {
                if (loadingManager == null) {
                    loadingManager = new WebLoadingManager();
                }
            }
        }
        return loadingManager;
    }

    /**
     * Holds the dialog created last. The field stays set after the dialog is dismissed, so each
     * check on it also tests isShowing.
     */
    private LoadWebDialog loadWebDialog = null;

    public void showLoadDialog() {
        Activity currentActivity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
            // Dialog work is posted to the UI thread. A dialog that is already showing is reused
            // rather than stacking a second one.
            currentActivity.runOnUiThread(() -> {
                if (loadWebDialog != null && loadWebDialog.isShowing()) {
                    return;
                }

                loadWebDialog = new LoadWebDialog(currentActivity);
                loadWebDialog.show();
            });
        }
    }

    public void loadJumperUrl(String jumperUrl) {
        // The URL is dropped if no dialog is showing.
        if (loadWebDialog != null && loadWebDialog.isShowing()) {
            loadWebDialog.loadJumperUrl(jumperUrl);
        }
    }

    public void dismissDialog() { // 需要每一次调用dismiss时，都需要将7秒关闭弹窗任务移除
        Activity currentActivity = ActivityCoreManager.getInstance().getCurrentActivity();
        mHandler.removeCallbacks(dismissLoadDialog);
        if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
            currentActivity.runOnUiThread(() -> {
                if (loadWebDialog != null) {
                    loadWebDialog.dismiss();
                }
            });
        }
    }

    /**
     * Runs on the main looper once the timeout passes without dismissDialog being called.
     */
    private final Runnable dismissLoadDialog = () -> {
        if (loadWebDialog != null && loadWebDialog.isShowing()) {
            loadWebDialog.dismiss(); // 关闭弹窗
        }
        PayBusiness.getInstance().dismissPayDialog(); // 关闭选择支付方式弹窗
        ToastUtils.showPayToast(ResourceUtils.getInstance().getString("xl_sdk_pay_error_tips"), "xl_sdk_pay_fail_toast_icon"); // 支付失败
    };

    public void checkOrderId() {
        if (loadWebDialog != null && loadWebDialog.isShowing()) { // 如果此时弹窗有显示，则开始检测需要检测的数据
            loadWebDialog.checkOrder(); // 检查CP订单
            PayBusiness.getInstance().checkOrder(); // 检查SDK订单
            mHandler.removeCallbacks(dismissLoadDialog); // 尝试移除之前7秒关闭弹窗的任务
            // Each call reschedules the timeout. A check at 0 s fires at 7 s, but a second check
            // at 3 s removes that task, so it fires at 10 s instead.
            mHandler.postDelayed(dismissLoadDialog, 7 * 1000); // CP在7秒内没告知我们订单校验结果，我们将判定校验失败，同时关闭全部订单校验弹窗
        }
    }
}
