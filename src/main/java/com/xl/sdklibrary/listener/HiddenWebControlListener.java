/*
 * Two no-argument calls that show or hide a floating control.
 */
package com.xl.sdklibrary.listener;

/**
 * 控制悬浮控制显示
 */
public interface HiddenWebControlListener {
    void showControl();
    void hidden();
}
