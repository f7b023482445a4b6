/*
 * Order callbacks that show the payment web page, report success, or report failure with a code
 * and message.
 */
package com.xl.sdklibrary.listener;

import com.xl.sdklibrary.vo.PayOrderVo;

//订单 回调
public interface PayOrderListener {
    void showPayWeb(PayOrderVo payOrderVo);
    void paySuccess(PayOrderVo payOrderVo);
    void payFail(int errorCode, PayOrderVo payOrderVo, String errorMsg);
}
