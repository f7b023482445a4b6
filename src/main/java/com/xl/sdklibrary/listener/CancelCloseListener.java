/*
 * Callback with one no-argument method, used to intercept a cancel action.
 */
package com.xl.sdklibrary.listener;

/**
 * 拦截取消操作
 */
public interface CancelCloseListener {
    void cancelClose();
}
