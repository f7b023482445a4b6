/*
 * Two-way result of an exit prompt: exit confirmed or cancelled.
 */
package com.xl.sdklibrary.listener;

/**
 * 退出游戏的回调接口
 */
public interface ExitGameListener {
    void exitInvoke();
    void cancelInvoke();
}
