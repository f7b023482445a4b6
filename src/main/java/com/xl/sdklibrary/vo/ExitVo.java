/*
 * One exit-popup entry holding an image address, a jump type number and text, each empty or 0
 * until filled.
 */
package com.xl.sdklibrary.vo;

/**
 * 退出弹窗活动
 */
public class ExitVo {

    private String img = "";
    private int jump_type = 0;
    private String content = "";

    public String getImg() {
        return img;
    }

    public int getJump_type() {
        return jump_type;
    }

    public String getContent() {
        return content;
    }
}
