/*
 * Hosts the PayWebView payment page in a full-screen dialog kept as one shared instance.
 * getInstance builds it on the first call and afterwards returns the same object, ignoring new
 * context and listener arguments until destroyView clears the static reference. Each start asks
 * the web view for its order id callback, and the close button reports a cancel to the game before
 * closing. Every dismiss then hands the listener to PayBusiness.initPayWebDialog. Back, outside
 * taps and cancelling are disabled, so the dialog closes from the close button or from the page.
 */
package com.xl.sdklibrary.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.xl.sdklibrary.business.PayBusiness;
import com.xl.sdklibrary.enums.SdkEventCode;
import com.xl.sdklibrary.listener.SdkEventListener;
import com.xl.sdklibrary.ui.view.pay.PayWebView;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.ResourceUtils;

public class PayWebDialog extends LazyBaseDialog {

    private static volatile PayWebDialog payWebDialog = null;
    private PayWebView payWeb;

    private SdkEventListener mListener = null;


    /**
     * Double-checked locking on the class, with a volatile field, lets concurrent first calls
     * create only one dialog.
     */
    public static PayWebDialog getInstance(Context context,SdkEventListener listener){
        if(payWebDialog == null){
            synchronized (PayWebDialog.class){
                if(payWebDialog == null){
                    payWebDialog = new PayWebDialog(context,listener);
                }
            }
        }
        return payWebDialog;
    }

    private PayWebDialog(Context context,SdkEventListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void initView(View mRootView) {
        initWeb(mRootView);
        mRootView.findViewById(ResourceUtils.getInstance()
                .getViewId("xl_sdk_close_pay_web")).setOnClickListener(v -> {
            cancelPayTips();
            dismiss();
        });
    }

    @Override
    protected void onStart() {
        // Dialog.onStart runs on every show, so the order id callback repeats each time the dialog
        // is displayed.
        super.onStart();
        if(payWeb != null){
            payWeb.callbackOrderId();
        }
    }

    private void initWeb(View mRootView) {
        payWeb = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_view_pay"));
        payWeb.attachClient();
        // The page can close the dialog through this same dismiss, but that route sends no cancel
        // report.
        payWeb.setCloseWebListener(this::dismiss);
        payWeb.setSdkEventListener(mListener);
    }

    @Override
    protected String setLayout() {
        return "xl_sdk_dialog_pay_web";
    }

    // Back press is ignored while the payment page is shown
    @Override
    public void onBackPressed() {
    }


    @Override
    protected Boolean isFullScreen() {
        return true;
    }
    @Override
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected boolean clickCancelOutSize() {
        return false;
    }

    @Override
    protected boolean canCancelable() {
        return false;
    }

    /**
     * Does nothing if called before the view has been built.
     */
    public void checkOrder() {
        if(payWeb != null){
            payWeb.checkOrder();
        }
    }



    @Override
    public void dismiss() {
        super.dismiss();
        PayBusiness.getInstance().initPayWebDialog(mListener);
    }

    public void destroyView() {
        if(payWeb != null){
            payWeb.destroyWeb();
        }
        // Clearing the static field is what lets the next getInstance build a fresh dialog with
        // new arguments.
        payWebDialog = null;
    }

    private void cancelPayTips() {
        String cancelTips = ResourceUtils.getInstance().getString("xl_sdk_pay_cancel_tips");
        if(mListener != null){
            // Uses the order id held in ConstantUtils.payOrderId, not one stored on this dialog.
            mListener.payFail(SdkEventCode.payCancel.getCode(), ConstantUtils.payOrderId,cancelTips);
        }
    }
}
