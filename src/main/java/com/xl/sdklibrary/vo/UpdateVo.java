/*
 * Update package details: name, version and aurl are public fields read directly, while id and the
 * long versionCode are read through getters.
 */
package com.xl.sdklibrary.vo;

/**
 * 游戏更新包信息 (/gameUpdate)
 */
public class UpdateVo {

    public String name = "";
    public String version = "";
    public String aurl = "";
    private String id = "";
    private long versionCode = 0;

    public String getId() {
        return id;
    }

    public long getVersionCode() {
        return versionCode;
    }
}
