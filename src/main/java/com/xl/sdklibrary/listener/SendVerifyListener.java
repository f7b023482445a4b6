/*
 * SMS verification send result: a message on success, or a code and message on failure.
 */
package com.xl.sdklibrary.listener;

/**
 * 验证码 短信
 */
public interface SendVerifyListener {
    void sendSuccess(String msg);
    void sendFail(int errorCode, String errorMsg);
}
