/*
 * Hosts the coupon web page in a DWebView, with a JsApi bridge and an error view that covers the
 * page when its main URL fails. initView runs during BaseFrameLayout construction: it finds the
 * views, reads the coupon URL from ConstantUtils.initVo, sets up WebViewConfig with an error
 * callback, attaches JsApi and tries the first load. attachClient loads a URL at most once per
 * view but refreshes the JsApi callbacks on every call. destroyWeb tears the WebView and bridge
 * down, and goBack reports whether history consumed a back press.
 */
package com.xl.sdklibrary.ui.view;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebViewClient;

import com.xl.sdklibrary.bridge.JsApi;
import com.xl.sdklibrary.config.WebViewConfig;
import com.xl.sdklibrary.listener.CancelCloseListener;
import com.xl.sdklibrary.listener.CloseWebDialogListener;
import com.xl.sdklibrary.ui.view.web.DWebView;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;

import java.util.HashMap;

public class WelfareWebView extends BaseFrameLayout {

    /**
     * Becomes true on the first non-empty URL load and then blocks any further load through
     * attachClient.
     */
    private boolean isLoadUrl;
    /**
     * The page URL that error callbacks are matched against.
     */
    private String mUrl;
    private DWebView mDWebView;
    private JsApi mJsApi;
    /**
     * Still null while initView runs from the base constructor, so the value passed to JsApi there
     * is null until setCloseWebListener supplies one.
     */
    private CloseWebDialogListener mCloseWebListener;

    /**
     * 从布局中加载时使用的构造函数
     */
    public WelfareWebView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(View parentView) {
        isLoadUrl = false;
        mDWebView = parentView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_full_web"));
        LoadErrorView errorView = parentView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_include_full_web_error"));
        setErrorViewVisible(errorView, View.GONE);
        // Stays empty when init data has no coupon URL; nothing is loaded then, and isLoadUrl
        // stays false so a later attachClient call can load a page.
        mUrl = "";
        if (ConstantUtils.initVo != null && StringUtils.stringNotEmpty(ConstantUtils.initVo.getCoupon_url())) {
            mUrl = ConstantUtils.initVo.getCoupon_url();
        }
        WebViewConfig.getInstance()
                .setDefaultConfig(mDWebView, null, (errorUrl) -> {
                    // Only failures of the main page count: with mUrl "X", an error for "X" or
                    // "X/" shows the error view, while errors for other URLs are ignored.
                    if (TextUtils.equals(mUrl, errorUrl) || TextUtils.equals(mUrl + "/", errorUrl)) {
                        setErrorViewVisible(errorView, View.VISIBLE);
                    }
                });

        mDWebView.setBackgroundColor(ResourceUtils.getInstance().getColor("xl_sdk_transparent"));
        mJsApi = new JsApi();
        mJsApi.attach(mDWebView);
        mJsApi.setCloseWebListener(mCloseWebListener);

        attachClient(mUrl);

        // Retry reloads whatever the WebView holds and hides the error view; if it fails again the
        // callback shows it again.
        errorView.setLoadUrlListener(() -> {
            reloadUrl();
            setErrorViewVisible(errorView, View.GONE);
        });
    }




    /**
     * 更新页面
     */
    public void attachClient(String url) {
        if (mDWebView != null) {
            // An empty URL or an earlier load skips loading, but the bridge callbacks are still
            // refreshed whenever the WebView exists.
            if (StringUtils.stringNotEmpty(url) && !isLoadUrl) {
                isLoadUrl = true;
                this.mUrl=url;
                setUrlNoCache(url);
            }

            if (mJsApi != null) {
                mJsApi.reCallBackList();
            }
        }
    }

    /**
     * 重新加载页面
     */
    private void reloadUrl() {
        if (mDWebView != null) {
            mDWebView.reload();
        }
    }

    /**
     * 设置加载异常界面是否可见
     *
     * @param loadErrorView 异常view
     * @param visibility    是否可见
     */
    private void setErrorViewVisible(LoadErrorView loadErrorView, int visibility) {
        loadErrorView.setVisibility(visibility);
    }

    /**
     * 加载不使用缓存的url
     */
    private void setUrlNoCache(String url) {
        if (mDWebView != null) {
            // Sends a Cache-Control no-cache request header through an anonymous HashMap subclass.
            mDWebView.loadUrl(url, new HashMap<String, String>() {{
                put("Cache-Control", "no-cache");
            }});
        }
    }


    /**
     * 销毁webView
     */
    public void destroyWeb() {
        if (mDWebView != null) {
            // Clients are swapped out before destroy so the torn-down WebView stops reporting to
            // the old callbacks; the bridge is detached last, and only if the WebView existed.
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

    /**
     * 点击返回
     */
    public boolean goBack() {
        // Returns true when the WebView consumed the back press by moving back in its history,
        // false when the caller should handle it.
        if (mDWebView != null && mDWebView.canGoBack()) {
            mDWebView.goBack();
            return true;
        }
        return false;
    }




    /**
     * 关闭Web弹窗监听
     */
    public void setCancelClose(CancelCloseListener cancelCloseListener) {

        // Forwarded directly to the bridge; it is not stored here.
        if (mJsApi != null) {
            mJsApi.setCancelCloseListener(cancelCloseListener);
        }
    }

    @Override
    public String getLayoutId() {
        return "xl_sdk_welfare_web";
    }

    @Override
    public void initData() {

    }
    public void setCloseWebListener(CloseWebDialogListener listener) {
        // Stored and also forwarded, because JsApi already exists once construction has finished.
        this.mCloseWebListener = listener;
        if (mJsApi != null) {
            mJsApi.setCloseWebListener(listener);
        }
    }

}
