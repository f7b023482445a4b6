/*
 * Callback that receives the data for a popup dialog to show.
 */
package com.xl.sdklibrary.listener;

import com.xl.sdklibrary.vo.AutoDialogVo;

//接收到弹窗的信息
public interface AutoPopupListener {
    void showPopup(AutoDialogVo autoDialogVo);
}
