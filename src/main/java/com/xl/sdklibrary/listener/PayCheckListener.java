/*
 * Pay check result: show the payment web page or a success dialog.
 */
package com.xl.sdklibrary.listener;

import com.xl.sdklibrary.vo.PayOrderVo;

public interface PayCheckListener {
    void showPayWeb(SdkEventListener mListener, PayOrderVo payOrderVo);

    void showPaySuccessDialog(PayOrderVo payOrderVo);
}
