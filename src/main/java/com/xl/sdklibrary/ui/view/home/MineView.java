/*
 * Shows the "mine" tab as a web page whose address comes from the shared link settings, with an
 * overlay for pages the bridge opens and an error panel with retry. The page is loaded at most
 * once per instance: urlIsEmpty is set true in initView, and checkLoadUrl clears it on the first
 * call that finds a non-empty address. Because of that, checkLoadUrl can be called repeatedly
 * while the settings are still missing. attachClient re-applies the web configuration, retries the
 * pending load and reports this tab to the bridge. detachClient swaps in plain clients and clears
 * overlay pages, and destroyWeb tears everything down.
 */
package com.xl.sdklibrary.ui.view.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.xl.sdklibrary.bridge.JsApi;
import com.xl.sdklibrary.config.WebViewConfig;
import com.xl.sdklibrary.enums.HomeTabType;
import com.xl.sdklibrary.listener.CloseWebDialogListener;
import com.xl.sdklibrary.listener.HiddenWebControlListener;
import com.xl.sdklibrary.ui.view.BaseFrameLayout;
import com.xl.sdklibrary.ui.view.LoadErrorView;
import com.xl.sdklibrary.ui.view.web.DWebView;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;

import java.util.HashMap;

public class MineView extends BaseFrameLayout {
    /**
     * Main page view; every public method checks it for null before use.
     */
    private DWebView mDWebView;

    private WebFrameControl webFrameControl;

    private JsApi mJsApi;

    private String mUrl;

    /**
     * True while no page has been loaded. It stays at Java's default false until initView sets it,
     * so checkLoadUrl loads nothing before initView has run.
     */
    private  boolean urlIsEmpty;

    /**
     * Kept as a field so the URL callback installed by setWebDefaultConfig can reach it on every
     * re-configuration.
     */
    private LoadErrorView errorView;

    public MineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getLayoutId() {
        return "xl_sdk_mine";
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View view) {
        webFrameControl = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_mine_cover_web"));
        mDWebView  = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_mine_web"));
        errorView = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_include_mine_web_error"));
        // errorView is used without a null check here and below, so the layout must contain it.
        setErrorViewVisible(errorView, View.GONE);
        setWebDefaultConfig();
        attachJsApi();

        // Set just before the first checkLoadUrl so that call can load; if the link settings are
        // not ready yet, a later attachClient or checkLoadUrl call loads the page.
        urlIsEmpty = true;

        checkLoadUrl();

        initListener();
        // Unlike the left-round view, retry here does not check that an address was ever set
        // before reloading.
        errorView.setLoadUrlListener(() -> {
            reloadUrl();
            setErrorViewVisible(errorView, View.GONE);
        });
    }

    private void setErrorViewVisible(LoadErrorView errorView, int visible) {
        errorView.setVisibility(visible);
    }


    private void initListener() {
        if (webFrameControl != null) {
            webFrameControl.setWebHiddenListener(new HiddenWebControlListener() {
                @Override
                public void hidden() {
                    if (webFrameControl != null) {
                        webFrameControl.setVisibility(View.GONE);
                    }
                }

                @Override
                public void showControl() {
                    if (webFrameControl != null) {
                        webFrameControl.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Re-applying the default configuration replaces the plain clients detachClient installed.
     * mJsApi is dereferenced without a check, so initView must have run first.
     */
    public void attachClient() {
        if (mDWebView != null) {
            setWebDefaultConfig();
            checkLoadUrl();
            mJsApi.selectedTab(HomeTabType.mine.getType());
        }
    }

    private void setWebDefaultConfig() {
        if (mDWebView != null) {
            WebViewConfig.getInstance().setDefaultConfig(mDWebView, null,  url->{
                StringBuilder checkUrl = new StringBuilder();
                checkUrl.append(mUrl).append("/");
                if (TextUtils.equals(mUrl, url) || TextUtils.equals(checkUrl.toString(), url)) {
                    if (errorView != null) {
                        setErrorViewVisible(errorView, View.VISIBLE);

                    }
                }
            });

        }
    }

    private void reloadUrl() {
        if (mDWebView != null) {
            mDWebView.reload();
        }
    }

    /**
     * Creates the bridge once and routes each URL the page asks to open into the overlay rather
     * than the main view.
     */
    private void attachJsApi() {
        if (mJsApi == null) {
            mJsApi = new JsApi();
        }
        if (mDWebView != null) {
            mJsApi.attach(mDWebView);
        }
        mJsApi.setAddWebListener(url -> {
            if (webFrameControl != null) {
                webFrameControl.addWebView(url);
            }
        });
    }

    /**
     * Replaces the clients with plain platform ones and discards overlay pages; the main page and
     * its history are kept, and attachClient restores the configuration.
     */
    public void detachClient() {
        if (mDWebView != null) {
            mDWebView.setWebViewClient(new WebViewClient());
            mDWebView.setWebChromeClient(new WebChromeClient());
        }
        webControlRemove();
    }




    public void checkLoadUrl() {
        if (mDWebView != null) {
            // Loads only when nothing has loaded yet, the shared link object exists and its
            // address is non-empty. A null link object leaves urlIsEmpty true, so the next call
            // tries again.
            if (urlIsEmpty && ConstantUtils.webLinkVo != null && StringUtils.stringNotEmpty(ConstantUtils.webLinkVo.getMy_url())) {
                // mUrl is set before loading so the error callback can recognise the first load.
                mUrl = ConstantUtils.webLinkVo.getMy_url();
                urlIsEmpty = false;
                setUrlNoCache(ConstantUtils.webLinkVo.getMy_url());
            }
        }
    }

    private void setUrlNoCache(String url) {
        if (mDWebView != null) {
            mDWebView.loadUrl(url, new HashMap<String, String>(){{
                put("Cache-Control", "no-cache");
            }});
        }
    }

    /**
     * True means the back press was consumed, either by the overlay or by stepping the main page
     * back one entry; false means neither had history.
     */
    public boolean canGoBack() {
        if (webFrameControl != null && webFrameControl.canGoBack()) {
            return true;
        }

        if (mDWebView != null && mDWebView.canGoBack()) {
            mDWebView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return false;
    }

    public void setCloseWebListener(CloseWebDialogListener listener) {
        if (mJsApi != null) {
            mJsApi.setCloseWebListener(listener);
        }
    }

    /**
     * Overlay pages go first, then the web view is stripped and destroyed; the bridge is detached
     * only when a web view existed.
     */
    public void destroyWeb() {
        webControlRemove();
        if (mDWebView != null) {
            mDWebView.setWebChromeClient(null);
            mDWebView.setWebViewClient(new WebViewClient());
            mDWebView.setFocusable(false);
            mDWebView.removeAllViews();
            mDWebView.clearHistory();
            mDWebView.destroy();
            if (mJsApi != null) {
                mJsApi.detach();
            }
        }
    }

    private void webControlRemove() {
        if (webFrameControl != null) {
            webFrameControl.removeAllWeb();
        }
    }
}
