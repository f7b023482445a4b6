/*
 * Shows a spinning progress image while a payment order is placed through EventApiManager, then
 * routes the outcome and closes itself. Building the view is what starts the request, using the
 * PayInfoVo given at construction. The PayOrderListener callbacks fan out to the PayCheckListener,
 * which opens the success dialog or the payment web page, and to the game's SdkEventListener,
 * which receives the result. Every outcome ends in dismiss, which stops the progress drawable
 * before closing, and cancelling by Back or an outside tap is disabled.
 */
package com.xl.sdklibrary.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.xl.sdklibrary.Manager.EventApiManager;
import com.xl.sdklibrary.enums.SdkEventCode;
import com.xl.sdklibrary.listener.PayCheckListener;
import com.xl.sdklibrary.listener.PayOrderListener;
import com.xl.sdklibrary.listener.SdkEventListener;
import com.xl.sdklibrary.ui.view.progress.ProgressDrawable;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.utils.ToastUtils;
import com.xl.sdklibrary.vo.PayInfoVo;
import com.xl.sdklibrary.vo.PayOrderVo;

public class PayLoadingDialog extends BaseDialog {

    private PayInfoVo mPayInfoVo = null;
    private PayCheckListener mPayCheckListener = null;
    private SdkEventListener mListener = null;
    /**
     * Kept as a field so dismiss can stop the animation that startRotate started.
     */
    private ProgressDrawable progressDrawable = null;

    public PayLoadingDialog(Context context, PayInfoVo payInfoVo, PayCheckListener payCheckListener,SdkEventListener listener) {
        super(context);
        mPayInfoVo = payInfoVo;
        mPayCheckListener = payCheckListener;
        mListener = listener;
    }


    @Override
    protected void initView(View mRootView) {
        ImageView ivLoading = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_rotation"));
        startRotate(ivLoading);

        if(mPayInfoVo != null){
            EventApiManager.getInstance().payOrder(mPayInfoVo, new PayOrderListener() {
                @Override
                public void paySuccess(PayOrderVo payOrderVo) {
                    if(mPayCheckListener != null){
                        mPayCheckListener.showPaySuccessDialog(payOrderVo);
                    }

                    if(mListener != null){
                        mListener.paySuccess(payOrderVo.getOid(),payOrderVo.getTip());
                    }

                    dismiss();
                }

                @Override
                public void payFail(int code,PayOrderVo payOrderVo, String msg) {
                    if(mListener != null){
                        mListener.payFail(code,payOrderVo.getOid(),msg);
                    }
                    // The toast text is the fail string alone, or the fail string followed by the
                    // message in brackets when StringUtils.stringNotEmpty(msg) holds; msg
                    // "timeout" gives the fail text plus "(timeout)".
                    StringBuilder sb = new StringBuilder();
                    sb.append(ResourceUtils.getInstance().getString("xl_sdk_pay_fail_tips"));
                    if(StringUtils.stringNotEmpty(msg)){
                        sb.append("(").append(msg).append(")");
                    }
                    ToastUtils.showPayToast(sb.toString(),"xl_sdk_pay_fail_toast_icon");
                    dismiss();
                }

                @Override
                public void showPayWeb(PayOrderVo vo) {
                    if(mPayCheckListener != null){
                        mPayCheckListener.showPayWeb(mListener,vo);
                    }
                    dismiss();
                }
            });
        }else{
            // Without order data no request is made; the game gets the payFail code, an empty
            // order id and the listener-empty tips string.
            if(mListener != null){
                mListener.payFail(SdkEventCode.payFail.getCode(),"",ResourceUtils.getInstance().getString("xl_sdk_listener_empty_tips"));
            }
            dismiss();
        }
    }

    @Override
    protected int getDialogHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getDialogWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected String setLayout() {
        return "xl_sdk_pay_loading";
    }



    @Override
    protected Boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean canCancelable() {
        return false;
    }

    private void startRotate(ImageView ivLoading) {
        progressDrawable = new ProgressDrawable();
        ivLoading.setImageDrawable(progressDrawable);
        progressDrawable.start();
    }

    @Override
    protected boolean clickCancelOutSize() {
        return false;
    }


    @Override
    public void dismiss() {
        if(progressDrawable != null){
            progressDrawable.stop();
        }
        super.dismiss();
    }
}
