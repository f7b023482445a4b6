package com.xl.sdklibrary.listener;

public interface SdkEventListener {
    //初始化
    void initSuccess(int errorCode,String errorMsg);

    void initFail(int errorCode,String errorMsg);

    //登录
    void loginSuccess(String loginStatus, String errorMsg);

    void loginFail(int errorCode, String errorMsg);

    //登出
    void logoutSuccess(int eventCode,String errorMsg);


    //支付回调
    void paySuccess(String eventCode, String errorMsg);

    /**
     * A pay failure carries the SDK message and the web page's message separately.
     */
    void payFail(int errorCode, String errorMsg, String webErrorMsg);

    //上传角色
    void uploadRoleSuccess(int errorCode,String errorCode1);

    void uploadRoleFail(int errorCode,String errorCode1);
}
