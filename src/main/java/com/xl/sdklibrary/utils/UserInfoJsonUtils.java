/*
 * Stores the logged-in UserVo as one JSON string under SpUtils.KEY_LOGIN_USER_INFO, through a
 * lazily created singleton. saveLoginInfo writes that string and clearLoginInfo overwrites it with
 * "". getUserVo also returns null while ConstantUtils.isLogin is false. getHistoryUserVo ignores
 * that flag and returns the stored user until it is cleared.
 */
package com.xl.sdklibrary.utils;

import com.xl.sdklibrary.vo.UserVo;

public class UserInfoJsonUtils {
    /**
     * volatile makes the double-checked locking in getInstance correct: without it, another thread
     * could see a partly built instance.
     */
    private static volatile UserInfoJsonUtils jsonUtils = null;

    private UserInfoJsonUtils() {
    }

    /**
     * The outer check avoids the lock after the first call. The inner check stops two threads that
     * both passed the outer check from each creating an instance.
     */
    public static UserInfoJsonUtils getInstance() {
        if (jsonUtils == null) {
            synchronized (UserInfoJsonUtils.class) {
                if (jsonUtils == null) {
                    jsonUtils = new UserInfoJsonUtils();
                }
            }
        }
        return jsonUtils;
    }

    /**
     * If serialization throws, nothing is written, and the error is only logged.
     */
    public void saveLoginInfo(UserVo logininfo) {
        try {
            String info = GsonUtils.toJson(logininfo);
            SpUtils.saveString(SpUtils.KEY_LOGIN_USER_INFO, info);
        } catch (Exception e) {
            LogUtils.e("e = " + e.getMessage());
        }

    }

    public void clearLoginInfo() {
        SpUtils.saveString(SpUtils.KEY_LOGIN_USER_INFO, "");
    }

    /**
     * A cleared ("") value, a parse failure or a logged-out flag all give null.
     */
    public UserVo getUserVo() {
        try {
            if (!ConstantUtils.isLogin) return null;
            String info = SpUtils.getString(SpUtils.KEY_LOGIN_USER_INFO);
            if (StringUtils.stringNotEmpty(info)) {
                return GsonUtils.fromJson(info, UserVo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public UserVo getHistoryUserVo() {
        try {
            String info = SpUtils.getString(SpUtils.KEY_LOGIN_USER_INFO);
            if (StringUtils.stringNotEmpty(info)) {
                return GsonUtils.fromJson(info, UserVo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
