/*
 * A plain holder read through getters. type starts at 0, the text-popup value, and title and
 * content start empty.
 */
package com.xl.sdklibrary.vo;

/**
 * 登录后弹窗 type 0 文字弹窗, 1 图片弹窗(content 为图片地址)
 */
public class AutoLinkVo {

    private int type = 0;
    private String title = "";
    private String content = "";

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
