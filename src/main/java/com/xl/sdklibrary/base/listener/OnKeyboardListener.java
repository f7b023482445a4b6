package com.xl.sdklibrary.base.listener;

/**
 * 说明：键盘状态监听
 *
 */
public interface OnKeyboardListener {

    /**
     * 键盘状态改变回调
     *
     * @param on         键盘是否打开
     * @param keyboardHeight 键盘高度,单位px
     */
    void onKeyboardChange(boolean on, int keyboardHeight);
}
