/*
 * Callback taking the URL of a web page to be added.
 */
package com.xl.sdklibrary.listener;

/**
 * 回调给webDialog
 * 添加WebFragment
 */
public interface AddWebListener {
    void addWeb(String url);
}
