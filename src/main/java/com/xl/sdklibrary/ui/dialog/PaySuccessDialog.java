/*
 * Shows a small, fixed-size payment result card. With a PayOrderVo, the paid and original amounts
 * are formatted into two text views; without one, both amount views and their separator line are
 * hidden. Any close, whether from the close icon or another dismiss call, notifies the
 * DismissListener before the dialog goes away.
 */
package com.xl.sdklibrary.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xl.sdklibrary.listener.DismissListener;
import com.xl.sdklibrary.utils.DensityUtil;
import com.xl.sdklibrary.utils.LogUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.vo.PayOrderVo;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PaySuccessDialog extends BaseDialog {

    private PayOrderVo mPayOrderVo = null;
    private DismissListener mListener = null;

    public PaySuccessDialog(Context context, PayOrderVo vo, DismissListener listener) {
        super(context);
        mPayOrderVo = vo;
        mListener = listener;
    }


    @Override
    protected void initView(View mRootView) {

        ImageView ivClose = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_close_pay_tips"));
        TextView tvPayAmount = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_pay_money"));
        TextView tvTotalAmount = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_total_money"));
        View moneyLine = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_money_line"));

        // Both branches set all three views explicitly, so the shown state depends only on whether
        // order data exists.
        if(mPayOrderVo != null){
            tvTotalAmount.setVisibility(View.VISIBLE);
            moneyLine.setVisibility(View.VISIBLE);
            tvPayAmount.setVisibility(View.VISIBLE);
            setMoney(tvPayAmount,tvTotalAmount);
        }else{
            tvPayAmount.setVisibility(View.GONE);
            tvTotalAmount.setVisibility(View.GONE);
            moneyLine.setVisibility(View.GONE);
        }

        ivClose.setOnClickListener(view -> dismiss());
    }

    private void setMoney(TextView tvPayAmount,TextView tvTotalAmount) {
        try {
            if(mPayOrderVo != null){
                // Each amount goes through BigDecimal and is rounded half-up to two places, so
                // 12.345 becomes 12.35 and 6 becomes 6.00. The paid amount is prefixed with the
                // escaped character, and the original amount with the total-money string resource.
                BigDecimal finalMoney = new BigDecimal(mPayOrderVo.getFinal_money()).setScale(2,RoundingMode.HALF_UP);
                tvPayAmount.setText("\uffe5" + finalMoney.toString());
                BigDecimal originalMoney = new BigDecimal(mPayOrderVo.getMoney()).setScale(2,RoundingMode.HALF_UP);
                String totalMoneySuffix = ResourceUtils.getInstance().getString("xl_sdk_total_money_suffix");
                tvTotalAmount.setText(totalMoneySuffix + originalMoney.toString());
            }
        }catch (Exception exception){
            LogUtils.e("error = "+ exception.getMessage());
        }
    }


    @Override
    protected String setLayout() {
        return "xl_sdk_dialog_pay_success";
    }


    @Override
    protected int getDialogHeight() {
        return DensityUtil.dp2pxInt(153);
    }

    @Override
    protected int getDialogWidth() {
        return DensityUtil.dp2pxInt(160);
    }

    @Override
    protected Boolean isFullScreen() {
        return true;
    }

    @Override
    public void dismiss() {
        // The listener is told before super.dismiss, whichever path triggered the close.
        if(mListener != null){
            mListener.dismissDialog();
        }
        super.dismiss();
    }
}
