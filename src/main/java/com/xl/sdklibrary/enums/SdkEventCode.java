/*
 * Result codes the SDK reports: success is 0, and each failure or cancellation gets its own
 * positive integer, returned by getCode.
 */
package com.xl.sdklibrary.enums;

/**
 * sdk code
 */
public enum SdkEventCode {
    success(0), //成功
    initApplicationFail(1),//初始化application 失败
    initFail(2),//初始化失败
    activityIsNull(3),//context 为null
    loginFail(4),
    loginCancel(5),
    realNameFail(6),
    updateRoleFail(7),
    payFail(8),
    payCancel(9); //支付取消



    private final int eventCode;
    SdkEventCode(int eventCode){
        this.eventCode = eventCode;
    }
    public int getCode(){
        return this.eventCode;
    }
}
