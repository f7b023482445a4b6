package com.xl.sdklibrary.listener;

public interface SdkEventListener {
    //初始化
    void initSuccess(int errorCode,String errorMsg);

    void initFail(int errorCode,String errorMsg);

    //登录
    void loginSuccess(String token, String loginUid);

    void loginFail(int errorCode, String errorMsg);

    //登出
    void logoutSuccess(int eventCode,String errorMsg);


    //支付回调
    void paySuccess(String orderId, String errorMsg);

    /**
     * A pay failure carries the order id and the message separately.
     */
    void payFail(int errorCode, String orderId, String errorMsg);

    //上传角色
    void uploadRoleSuccess(int errorCode,String errorMsg);

    void uploadRoleFail(int errorCode,String errorMsg);
}
