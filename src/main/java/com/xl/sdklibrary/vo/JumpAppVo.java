/*
 * A holder with setters only, for an app token and a game package name; both stay empty until set.
 */
package com.xl.sdklibrary.vo;

/**
 * 跳转盒子应用时携带的数据
 */
public class JumpAppVo {

    private String appToken = "";
    private String gamePackageName = "";

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public void setGamePackageName(String gamePackageName) {
        this.gamePackageName = gamePackageName;
    }
}
