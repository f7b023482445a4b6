package com.xl.sdklibrary.base.nav;

/**
 * 状态栏和虚拟按键栏的属性，OnBarListener 回调时使用
 */
public class BarProperties {
}
