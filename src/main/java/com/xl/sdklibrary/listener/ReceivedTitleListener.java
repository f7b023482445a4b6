/*
 * Receives a WebView together with the page title reported for it.
 */
package com.xl.sdklibrary.listener;

import android.webkit.WebView;

/**
 * 网页标题监听控制
 */
public interface ReceivedTitleListener {
    void receivedTitle(WebView view, String title);
}
