/*
 * Shows the welfare tab: a main DWebView loaded from ConstantUtils.webLinkVo, an error view with
 * retry, and a nested WebFrameControl for layers the page opens through JsApi. The URL loads at
 * most once: urlIsEmpty stays true until a non-empty welfare URL is found, so checkLoadUrl can be
 * retried on later calls. detachClient swaps in plain clients and clears the layers. attachClient
 * reapplies the default config, retries the load and tells the page the welfare tab is selected.
 * When the last layer closes, the page is told the same thing, unless the layers were cleared by
 * this view itself.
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

/**
 * 福利界面
 */
public class WelfareView extends BaseFrameLayout {


    private DWebView mDWebView;
    private JsApi mJsApi;
    private WebFrameControl webFrameControl;
    private String mUrl;
    private LoadErrorView includeError;
    /**
     * Turned false once a welfare URL has been loaded, so later checkLoadUrl calls do not load it
     * again.
     */
    private boolean urlIsEmpty;//url 是否为空
    /**
     * Set by webControlRemove just before it clears the layers, so the hidden callback that
     * follows skips selectedTab. The callback then resets it.
     */
    private boolean selectOtherTag;

    @Override
    public String getLayoutId() {
        return "xl_sdk_welfare";
    }

    @Override
    public void initData() {

    }

    public WelfareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(View view) {
        selectOtherTag = false;
        mDWebView = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_welfare_web"));
        webFrameControl = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_welfare_cover_web"));
        includeError = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_include_welfare_web_error"));
        // The error view stays hidden until a load of the welfare page itself fails.
        setErrorViewVisible(includeError, GONE);
        setWebDefaultConfig();
        attachJsApi();
        // Starts true so the checkLoadUrl call below tries the first load.
        urlIsEmpty = true;
        checkLoadUrl();
        initListener();
        // Retry reloads whatever the web view holds, with no check on mUrl, then hides the error
        // view.
        includeError.setLoadUrlListener(() -> {
            reloadUrl();
            setErrorViewVisible(includeError, GONE);
        });
    }

    private void setErrorViewVisible(LoadErrorView includeError, int visibility) {
        includeError.setVisibility(visibility);
    }

    private void initListener() {
        if (webFrameControl != null) {
            webFrameControl.setWebHiddenListener(new HiddenWebControlListener() {
                @Override
                public void hidden() {
                    if (webFrameControl != null)
                        webFrameControl.setVisibility(GONE);
                    // After the last layer closes through a close request or back, the page is
                    // told the welfare tab is selected again. This is skipped when the clear came
                    // from webControlRemove.
                    if (mJsApi != null && !selectOtherTag) {
                        mJsApi.selectedTab(HomeTabType.welfare.getType());
                    }
                    // Reset so that the next ordinary close notifies the page again.
                    selectOtherTag = false;
                }

                @Override
                public void showControl() {
                    if (webFrameControl != null)
                        webFrameControl.setVisibility(VISIBLE);
                }
            });
        }
    }

    /**
     * Undoes detachClient by reapplying the default clients. It also retries the load in case no
     * welfare URL was available at initView, then reports the tab as selected.
     */
    public void attachClient() {
        if (mDWebView != null) {
            setWebDefaultConfig();
            checkLoadUrl();
        }
        if (mJsApi != null) mJsApi.selectedTab(HomeTabType.welfare.getType());
    }

    private void setWebDefaultConfig() {
        if (mDWebView == null) return;
        WebViewConfig.getInstance().setDefaultConfig(mDWebView, null, url -> {
            // Only a failure on mUrl, or on mUrl with one trailing slash added, shows the error
            // view. The null check covers the case where the view is not yet found.
            if (TextUtils.equals(mUrl, url) || TextUtils.equals(mUrl + "/", url)) {
                if (includeError != null) setErrorViewVisible(includeError, VISIBLE);
            }
        });
    }

    private void reloadUrl() {
        if (mDWebView != null) mDWebView.reload();
    }

    private void attachJsApi() {
        if (mJsApi == null) mJsApi = new JsApi();
        if (mDWebView != null) mJsApi.attach(mDWebView);
        mJsApi.setAddWebListener(url -> {
            if (webFrameControl != null) webFrameControl.addWebView(url);
        });
    }

    public void checkLoadUrl() {
        // Does nothing once a URL has loaded. For example, if webLinkVo is null at initView, the
        // URL loads on a later attachClient call once it is set.
        if (mDWebView != null && urlIsEmpty) {
            if (ConstantUtils.webLinkVo != null
                    && StringUtils.stringNotEmpty(ConstantUtils.webLinkVo.getWelfare_url())) {
                urlIsEmpty = false;
                // mUrl is set before loading, so a failure of this load is already matched by the
                // error callback.
                mUrl = ConstantUtils.webLinkVo.getWelfare_url();
                setUrlNoCache(ConstantUtils.webLinkVo.getWelfare_url());
            }
        }
    }

    private void setUrlNoCache(final String url) {
        if (mDWebView != null) {
            // Double-brace initialisation builds the header map with the single header.
            mDWebView.loadUrl(url, new HashMap<String, String>() {{
                put("Cache-Control", "no-cache");
            }});
        }
    }

    public void detachClient() {
        if (mDWebView != null) {
            // Plain clients replace the configured ones, so the default config's callbacks stop
            // until attachClient reapplies them.
            mDWebView.setWebViewClient(new WebViewClient());
            mDWebView.setWebChromeClient(new WebChromeClient());
        }
        webControlRemove();
    }

    /**
     * 判断是否可以返回
     *
     * @return true :可以 false 不可以
     */
    public boolean canGoBack() {
        // Nested layers take the back action first. If they consume it, the main web view is left
        // alone.
        if (webFrameControl != null && webFrameControl.canGoBack()) {
            return true;
        } else {
            // The main web view goes back one page only when no layer consumed the action; false
            // leaves back handling to the caller.
            if (mDWebView != null && mDWebView.canGoBack()) {
                mDWebView.goBack();
                return true;
            } else return false;
        }
    }

    /**
     * 设置移除监听
     */
    public void setCloseWebListener(CloseWebDialogListener listener) {
        if (mJsApi != null) {
            mJsApi.setCloseWebListener(listener);
        }
    }

    /**
     * webView销毁
     */
    public void destroyWeb() {
        // Clears the layers with selectOtherTag set, so tearing down does not report the welfare
        // tab as selected.
        webControlRemove();
        if (mDWebView != null) {
            // Clients are replaced before destroy, so their callbacks stop during teardown.
            mDWebView.setWebChromeClient(null);
            mDWebView.setWebViewClient(new WebViewClient());
            mDWebView.setFocusable(false);
            mDWebView.removeAllViews();
            mDWebView.clearHistory();
            mDWebView.destroy();
            if (mJsApi != null) mJsApi.detach();
        }
    }

    /**
     * 清空控制器
     */
    private void webControlRemove() {
        // Must be set before removeAllWeb, because the hidden call that removeAllWeb posts reads
        // this flag when it runs.
        selectOtherTag = true;
        if (webFrameControl != null) {
            webFrameControl.removeAllWeb();
        }
    }
}
