/*
 * Keeps pre-created DWebView instances keyed by an integer tag, so a page can start loading before
 * it is shown.
 */
package com.xl.sdklibrary.Manager;

import com.xl.sdklibrary.ui.view.web.DWebView;

import java.util.HashMap;

public class WebViewManager {
    private static WebViewManager webViewManager;
    private HashMap<Integer, DWebView> webViewMap = new HashMap<>();

    public static WebViewManager getInstance() {
        if (webViewManager == null) {
            synchronized (WebViewManager.class) {
                if (webViewManager == null) {
                    webViewManager = new WebViewManager();
                }
            }
        }

        return webViewManager;
    }

    public void lazyInitWebView(int tag, String url) {
        DWebView dWebView = new DWebView(AppCoreManger.getInstance().getGlobalContext());
        dWebView.loadUrl(url);
        // Reusing a tag replaces the earlier view in the map. getWebView returns null for a tag
        // never passed here.
        webViewMap.put(tag, dWebView);
    }

    public DWebView getWebView(int tag) {
        return webViewMap.get(tag);
    }
}
