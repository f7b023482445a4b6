/*
 * Holds the user's uid and name as strings, both empty until filled.
 */
package com.xl.sdklibrary.vo;

/**
 * 用户信息 (/user/info)
 */
public class UserDetailVo {

    private String login_uid = "";
    private String user_name = "";

    public String getLogin_uid() {
        return login_uid;
    }

    public String getUser_name() {
        return user_name;
    }
}
