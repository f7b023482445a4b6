/*
 * Callback that receives the new bar properties when the status bar or navigation bar changes.
 */
package com.xl.sdklibrary.base.listener;

import com.xl.sdklibrary.base.nav.BarProperties;

public interface OnBarListener {

    /***
     * 状态栏和虚拟按键栏的状态改变时的回调
     *
     * @param barProperties 对象
     */
    void onBarChange(BarProperties barProperties);
}
