package com.xl.sdklibrary.base.listener;

/**
 * Reports only whether the navigation bar is now visible.
 */
public interface OnNavigationBarListener {

    /***
     * 虚拟按键栏的状态改变时的回调
     *
     * @param show 是否显示
     */
    void onNavigationBarChange(boolean show);
}
