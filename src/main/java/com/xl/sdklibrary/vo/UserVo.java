/*
 * Logged-in user record: two token strings, a user id, a user name and an int idcard_verify.
 * UserInfoJsonUtils converts it to and from JSON for storage.
 */
package com.xl.sdklibrary.vo;

public class UserVo {

    private String token = "";
    private String app_token = "";
    private String login_uid = "";
    private String user_name = "";
    /**
     * Defaults to 0, and the class puts no limit on the value.
     */
    private int idcard_verify = 0;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getApp_token() {
        return app_token;
    }

    public void setApp_token(String app_token) {
        this.app_token = app_token;
    }

    public String getLogin_uid() {
        return login_uid;
    }

    public void setLogin_uid(String login_uid) {
        this.login_uid = login_uid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getIdcard_verify() {
        return idcard_verify;
    }

    public void setIdcard_verify(int idcard_verify) {
        this.idcard_verify = idcard_verify;
    }

}
