/*
 * Holds a bubble status and its text, starting at 0 and empty.
 */
package com.xl.sdklibrary.vo;

/**
 * 悬浮球气泡提示
 */
public class FloatBubbleVo {

    private int status = 0;
    private String text = "";

    public int getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }
}
