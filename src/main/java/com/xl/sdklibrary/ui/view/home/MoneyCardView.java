/*
 * Shows the money-card tab as a web page whose address is read from its own field of the shared
 * link settings. It adds an overlay for pages the bridge opens and an error panel with retry. The
 * first page loads once per instance: initView sets urlIsEmpty true and checkLoadUrl clears it
 * when it finds a non-empty address, so repeated calls are harmless. attachClient re-applies the
 * configuration, retries the pending load, reports this tab to the bridge and clears overlay
 * pages. detachClient only swaps in plain clients, and destroyWeb tears down the overlay, the web
 * view and the bridge.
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

public class MoneyCardView extends BaseFrameLayout {

    public MoneyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Main page view; public methods check it for null before use.
     */
    private DWebView mDWebView;

    /**
     * Overlay holding pages the bridge asks to open; it hides or shows itself through the listener
     * set in initListener.
     */
    private WebFrameControl webFrameControl;

    private JsApi mJsApi;

    /**
     * Address of the loaded page, read by the error callback; null until checkLoadUrl loads
     * something.
     */
    private String mUrl;

    /**
     * True while no page has loaded; its Java default of false means checkLoadUrl does nothing
     * before initView has run.
     */
    private boolean urlIsEmpty;

    private LoadErrorView errorView;

    @Override
    public String getLayoutId() {
        return "xl_sdk_money_card";
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View view) {
        webFrameControl = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_money_card_cover_web"));
        mDWebView  = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_money_card_web"));
        errorView = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_include_money_card_web_error"));
        // errorView is used without a null check here and in the retry action, so the layout must
        // contain it.
        setErrorViewVisible(errorView, View.GONE);
        setWebDefaultConfig();
        attachJsApi();

        // Set just before the first checkLoadUrl so that call can load; if the link settings are
        // missing now, attachClient retries later.
        urlIsEmpty = true;

        checkLoadUrl();

        initListener();
        // Retry reloads whatever page the web view holds and hides the panel at once; a later
        // matching URL callback shows it again.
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
     * Unlike detachClient here, this method clears overlay pages, and it does so even when the web
     * view is missing.
     */
    public void attachClient() {
        if (mDWebView != null) {
            setWebDefaultConfig();
            checkLoadUrl();
            // mJsApi is dereferenced without a check, so initView must have created it first.
            mJsApi.selectedTab(HomeTabType.moneyCard.getType());
        }
        webControlRemove();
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
     * Creates the bridge at most once, attaches it only if a web view exists, and sends requested
     * pages into the overlay.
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

    public void checkLoadUrl() {
        if (mDWebView != null) {
            // Loads only when nothing has loaded yet, the shared link object exists and this tab's
            // address field is non-empty; otherwise urlIsEmpty stays true so a later call retries.
            if (urlIsEmpty && ConstantUtils.webLinkVo != null && StringUtils.stringNotEmpty(ConstantUtils.webLinkVo.getSqk_url())) {
                urlIsEmpty = false;
                mUrl = ConstantUtils.webLinkVo.getSqk_url();
                setUrlNoCache(ConstantUtils.webLinkVo.getSqk_url());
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
     * Only swaps in plain clients; overlay pages remain until the next attachClient or destroyWeb,
     * and attachClient restores the configured clients.
     */
    public void detachClient() {
        if (mDWebView != null) {
            mDWebView.setWebViewClient(new WebViewClient());
            mDWebView.setWebChromeClient(new WebChromeClient());
        }
    }


    /**
     * The overlay gets the first chance; otherwise the main page steps back one entry. False means
     * the press was not consumed.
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

    /**
     * Dropped if called before initView has created the bridge.
     */
    public void setCloseWebListener(CloseWebDialogListener listener) {
        if (mJsApi != null) {
            mJsApi.setCloseWebListener(listener);
        }
    }

    /**
     * Clears overlay pages, then strips and destroys the web view; the bridge is detached only
     * when a web view existed, and the web view must not be used afterwards.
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
