/*
 * Receives the URL whose load failed.
 */
package com.xl.sdklibrary.listener;

/**
 * 加载Url 请求回调
 */
public interface LoadUrlListener {
    void loadError(String url);
}
