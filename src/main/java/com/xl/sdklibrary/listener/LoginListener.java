/*
 * Login outcomes are success with user data, failure with a code, or the built-in login; the
 * interface extends Serializable.
 */
package com.xl.sdklibrary.listener;

import com.xl.sdklibrary.vo.UserVo;

import java.io.Serializable;

/**
 * 用户登录
 */
public interface LoginListener extends Serializable {

    void loginSuccess(UserVo vo, String errorMsg);

    void loginFail(int errorCode, String errorMsg);

    //sdk 内置登录
    void sdkNormalLogin();

}
