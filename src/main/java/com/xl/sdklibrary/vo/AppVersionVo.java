/*
 * Holds a version number, a version name and a download address, read through getters; values
 * nothing has filled stay 0 or empty.
 */
package com.xl.sdklibrary.vo;

/**
 * 盒子应用版本信息 (/checkApp)
 */
public class AppVersionVo {

    private int version_code = 0;
    private String version = "";
    private String downurl = "";

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion() {
        return version;
    }

    public String getDownurl() {
        return downurl;
    }
}
