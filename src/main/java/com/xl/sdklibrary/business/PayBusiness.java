/*
 * Runs the payment UI from one shared instance. startPay checks the activity, order info and app
 * id, then opens a loading dialog on the UI thread. Its callbacks open either the pay web dialog
 * or the pay success dialog. initPayWebDialog prepares the pay web dialog at login,
 * showPayWebDialog reuses it, and destroyPayWeb tears it down on logout. lastPayTime is set when
 * the success dialog closes, blocks a new payment for 2 seconds, and is reset to 0 at login and
 * logout.
 */
package com.xl.sdklibrary.business;

import android.app.Activity;

import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.Manager.AppCoreManger;
import com.xl.sdklibrary.Manager.EventApiManager;
import com.xl.sdklibrary.Manager.MetaInfoManager;
import com.xl.sdklibrary.enums.SdkEventCode;
import com.xl.sdklibrary.listener.PayCheckListener;
import com.xl.sdklibrary.listener.SdkEventListener;
import com.xl.sdklibrary.ui.dialog.PayLoadingDialog;
import com.xl.sdklibrary.ui.dialog.PaySuccessDialog;
import com.xl.sdklibrary.ui.dialog.PayWebDialog;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.utils.ToastUtils;
import com.xl.sdklibrary.vo.PayInfoVo;
import com.xl.sdklibrary.vo.PayOrderVo;

public class PayBusiness {
    private static volatile PayBusiness payBusiness;
    private volatile PayLoadingDialog payLoadingDialog;
    private volatile PayWebDialog payWebDialog;
    private volatile PaySuccessDialog paySuccessDialog;
    /**
     * Milliseconds at which the success dialog last closed. The value 0 means none, and its gap to
     * the current time far exceeds 2000, so the first payment goes through.
     */
    private volatile long lastPayTime = 0;

    private PayBusiness() {
    }

    public static PayBusiness getInstance() {
        if (payBusiness == null) {
            synchronized (PayBusiness.class) {
                if (payBusiness == null) {
                    payBusiness = new PayBusiness();
                }
            }
        }
        return payBusiness;
    }

    /**
     * Each failure reports payFail only when a listener exists. A loading dialog already on screen
     * makes the call return without any callback.
     */
    public void startPay(PayInfoVo payInfoVo, SdkEventListener listener) {
        Activity currentActivity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            if (listener != null) {
                listener.payFail(SdkEventCode.activityIsNull.getCode(), "", "");
            }
            return;
        }
        if (payInfoVo == null) {
            if (listener != null) {
                listener.payFail(SdkEventCode.payFail.getCode(), "", ResourceUtils.getInstance().getString("xl_sdk_listener_empty_tips"));
            }
            return;
        }
        if (StringUtils.stringIsEmpty(MetaInfoManager.getInstance().getAppId())) {
            ToastUtils.showCustomToast(currentActivity, ResourceUtils.getInstance().getString("xl_sdk_please_init_sdk"));
            if (listener != null) {
                listener.payFail(SdkEventCode.payFail.getCode(), "", "");
            }
            return;
        }
        if (payLoadingDialog != null && payLoadingDialog.isShowing()) {
            return;
        }
        currentActivity.runOnUiThread(() -> {
            //距上次支付成功关闭不足2秒时不再弹出，避免多次点击
            if (Math.abs(System.currentTimeMillis() - lastPayTime) <= 2000) {
                ToastUtils.showCustomToast(currentActivity, ResourceUtils.getInstance().getString("xl_sdk_click_quick_retrain_await"));
                return;
            }
            payLoadingDialog = new PayLoadingDialog(currentActivity, payInfoVo, new PayCheckListener() {
                @Override
                public void showPayWeb(SdkEventListener listener, PayOrderVo payOrderVo) {
                    showPayWebDialog(listener, payOrderVo);
                }

                @Override
                public void showPaySuccessDialog(PayOrderVo vo) {
                    showPaySuccessTipsDialog(vo);
                }
            }, listener);
            payLoadingDialog.show();
        });
    }

    /**
     * Shows the existing dialog when there is one. Without one it builds it at once if the pay URL
     * is known, or reloads the web links and builds it in their callback.
     */
    public void showPayWebDialog(SdkEventListener listener, PayOrderVo payOrderVo) {
        Activity currentActivity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            if (listener != null) {
                listener.payFail(SdkEventCode.activityIsNull.getCode(), "", "");
            }
            return;
        }
        currentActivity.runOnUiThread(() -> {
            if (payWebDialog != null && payWebDialog.isShowing()) {
                return;
            }
            if (payWebDialog != null) {
                payWebDialog.show();
            } else {
                if (ConstantUtils.webLinkVo != null && StringUtils.stringNotEmpty(ConstantUtils.webLinkVo.getPay_url())) {
                    showPayDialogLogic(currentActivity, listener);
                } else {
                    //重新加载
                    EventApiManager.getInstance().getWebUrl(() -> {
                        showPayDialogLogic(currentActivity, listener);
                    });
                    // On the reload path the order tip toast is not shown.
                    return;
                }
            }
            //有提示语,显示提示语
            if (payOrderVo != null) {
                if (StringUtils.stringNotEmpty(payOrderVo.getTip())) {
                    ToastUtils.showCustomToast(AppCoreManger.getInstance().getGlobalContext(), payOrderVo.getTip());
                }
            }
        });
    }

    public void showPaySuccessTipsDialog(PayOrderVo vo) {
        // Does nothing while a success dialog is showing or when no activity exists.
        if (paySuccessDialog != null && paySuccessDialog.isShowing()) {
            return;
        }
        Activity currentActivity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        paySuccessDialog = new PaySuccessDialog(currentActivity, vo, () -> {
            //记录上次关闭界面的时间戳
            lastPayTime = System.currentTimeMillis();
        });
        paySuccessDialog.show();
    }

    /**
     * Keeps the dialog from PayWebDialog.getInstance in the field so later calls reuse it instead
     * of rebuilding.
     */
    private void showPayDialogLogic(Activity currentActivity, SdkEventListener listener) {
        payWebDialog = PayWebDialog.getInstance(currentActivity, listener);
        payWebDialog.show();
    }

    public void initPayWebDialog(SdkEventListener listener) {
        //再登录时清除数据
        lastPayTime = 0;
        //再登录时，初始化充值界面
        Activity currentActivity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        // Runs on the UI thread, where the old view is destroyed before the field is replaced.
        currentActivity.runOnUiThread(() -> {
            if (payWebDialog != null) {
                payWebDialog.destroyView();
            }
            payWebDialog = PayWebDialog.getInstance(currentActivity, listener);
        });
    }

    /**
     * Runs on the calling thread, unlike initPayWebDialog. Nulling the field makes the next
     * showPayWebDialog build a new dialog.
     */
    public void destroyPayWeb() {
        //销毁上次关闭的时间
        lastPayTime = 0;
        if (payWebDialog != null) {
            if (payWebDialog.isShowing()) {
                payWebDialog.dismiss();
            }
            payWebDialog.destroyView();
            payWebDialog = null;
        }
    }

    /**
     * Does nothing when no pay web dialog exists.
     */
    public void checkOrder() {
        if (payWebDialog != null) {
            payWebDialog.checkOrder();
        }
    }

    /**
     * Only hides the dialog; unlike destroyPayWeb it keeps it for reuse.
     */
    public void dismissPayDialog() {
        if (payWebDialog != null) {
            if (payWebDialog.isShowing()) {
                payWebDialog.dismiss();
            }
        }
    }

}
