/*
 * Two-way result of a logout prompt: confirmed or cancelled.
 */
package com.xl.sdklibrary.listener;

/**
 * 账号注销
 */
public interface LogOutListener {
    void logoutInvoke();
    void cancelInvoke();
}
