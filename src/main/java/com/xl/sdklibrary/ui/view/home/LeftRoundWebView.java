/*
 * Hosts a web page with an overlay control that stacks extra pages, plus an error panel with a
 * retry action. During initView the web view gets the shared default configuration with a URL
 * callback that can reveal the error panel. The same step attaches a bridge object and wires the
 * overlay's hide and show callbacks. Only afterwards does setUrlNoCache load a page and record its
 * address. Pages the bridge asks to open go into the overlay, and both back handling and teardown
 * deal with the overlay before the main web view.
 */
package com.xl.sdklibrary.ui.view.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebViewClient;

import com.xl.sdklibrary.bridge.JsApi;
import com.xl.sdklibrary.config.WebViewConfig;
import com.xl.sdklibrary.listener.CloseWebDialogListener;
import com.xl.sdklibrary.listener.HiddenWebControlListener;
import com.xl.sdklibrary.ui.view.BaseFrameLayout;
import com.xl.sdklibrary.ui.view.LoadErrorView;
import com.xl.sdklibrary.ui.view.web.DWebView;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;

import java.util.HashMap;

/**
 * 自定义控制web, web位于左，控制位于右
 */
public class LeftRoundWebView extends BaseFrameLayout {

    private DWebView roundWeb;
    /**
     * Overlay that holds pages opened through the bridge; it reports back through
     * HiddenWebControlListener to hide or show itself.
     */
    private WebRightFrameControl  webFrameControl;

    private JsApi mJsApi;

    /**
     * Address last passed to setUrlNoCache; it stays null until then, so the retry action does
     * nothing before a first load.
     */
    private String mUrl;

    public LeftRoundWebView(Context context) {
        super(context);
    }

    public LeftRoundWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public String getLayoutId() {
        return "xl_sdk_left_round_web";
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View view) {

        webFrameControl = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_left_common_web_control"));
        roundWeb  = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_left_cover_web"));

        LoadErrorView errorView = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_left_include_round_web_error"));
        // 不可显示
        setErrorViewVisible(errorView, View.GONE);

        WebViewConfig.getInstance().setDefaultConfig(roundWeb, null,  url->{
            StringBuilder checkUrl = new StringBuilder();
            checkUrl.append(mUrl).append("/");
            if (TextUtils.equals(mUrl, url) || TextUtils.equals(checkUrl, url)) {
                setErrorViewVisible(errorView, View.VISIBLE);
            }
        });

        // The bridge's add-page listener and the hide callbacks both target webFrameControl, so
        // they rely on the lookup above.
        attachJsApi();

        initListener();

        // Retry reloads the current page instead of loading mUrl again, and hides the panel at
        // once without waiting; a later matching callback shows it again.
        errorView.setLoadUrlListener(() -> {
            if (StringUtils.stringNotEmpty(mUrl)) {
                reloadUrl();
                setErrorViewVisible(errorView, View.GONE);
            }
        });
    }
    private void reloadUrl() {
        if (roundWeb != null) {
            roundWeb.reload();
        }
    }
    private void setErrorViewVisible(LoadErrorView errorView, int visible) {
        errorView.setVisibility(visible);
    }

    /**
     * Creates the bridge at most once per instance, attaches it only if the web view was found,
     * and sends each URL the page asks to open into the overlay.
     */
    private void attachJsApi() {
        if (mJsApi == null) {
            mJsApi = new JsApi();
        }
        if (roundWeb != null) {
            mJsApi.attach(roundWeb);
        }
        mJsApi.setAddWebListener(url -> {
            if (webFrameControl != null) {
                webFrameControl.addWebView(url);
            }
        });
    }

    private void initListener() {
        if (webFrameControl != null) {
            // The overlay calls these itself; this view only toggles the overlay's visibility in
            // response.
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
     * The address is stored before loading so the error callback can match this load; with no web
     * view nothing is stored or loaded. The extra header requests a no-cache fetch.
     */
    public void setUrlNoCache(String url) {
        if (roundWeb != null) {
            this.mUrl = url;
            roundWeb.loadUrl(url, new HashMap<String, String>(){{
                put("Cache-Control", "no-cache");
            }});
        }
    }

    /**
     * Only takes effect once initView has created the bridge; a call before that is dropped.
     */
    public void setRemoveListener(CloseWebDialogListener listener) {
        if (mJsApi != null) {
            mJsApi.setCloseWebListener(listener);
        }
    }

    /**
     * Returns true when the back press is consumed: first when the overlay's canGoBack reports
     * true, otherwise by stepping the main web view back one page. False means neither had
     * history.
     */
    public boolean canGoBack() {
        if (webFrameControl != null && webFrameControl.canGoBack()) {
            return true;
        }

        if (roundWeb != null && roundWeb.canGoBack()) {
            roundWeb.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return false;
    }

    /**
     * Overlay pages are removed first, then the main web view's clients are replaced, its children
     * and history cleared and it is destroyed. The bridge is detached only if a web view existed,
     * and the web view must not be used after this.
     */
    public void destroyWeb() {
        webControlRemove();
        if (roundWeb != null) {
            roundWeb.setWebChromeClient(null);
            roundWeb.setWebViewClient(new WebViewClient());
            roundWeb.setFocusable(false);
            roundWeb.removeAllViews();
            roundWeb.clearHistory();
            roundWeb.destroy();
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
