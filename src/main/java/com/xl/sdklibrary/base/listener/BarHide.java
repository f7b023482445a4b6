package com.xl.sdklibrary.base.listener;

/**
 * Which system bars to hide; FLAG_SHOW_BAR keeps both bars visible.
 */
public enum BarHide {

    //隐藏状态栏
    FLAG_HIDE_STATUS_BAR,

    //隐藏虚拟按键栏
    FLAG_HIDE_NAVIGATION_BAR,

    //状态栏和虚拟按键栏都隐藏
    FLAG_HIDE_BAR,

    //不隐藏
    FLAG_SHOW_BAR,
}
