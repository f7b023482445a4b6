/*
 * Holds a full-screen DWebView and a JsApi attached to it. loadJumperUrl records and loads an
 * address, checkOrder asks the JsApi to resume its order check, and dismiss tears both down. A
 * main-page failure reported by WebViewConfig and a close request from the page both close through
 * WebLoadingManager. initView must run first; before that, loadJumperUrl and checkOrder do nothing
 * because the fields are null.
 */
package com.xl.sdklibrary.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebViewClient;

import com.xl.sdklibrary.Manager.WebLoadingManager;
import com.xl.sdklibrary.bridge.JsApi;
import com.xl.sdklibrary.config.WebViewConfig;
import com.xl.sdklibrary.ui.view.web.DWebView;
import com.xl.sdklibrary.utils.ResourceUtils;

/**
 * 网页跳转加载弹窗: 在隐藏的 webView 中加载第三方支付地址，由其跳转到支付 App；
 * 回到游戏时 checkOrder 通知页面查单，关闭由 WebLoadingManager 负责
 */
public class LoadWebDialog extends BaseDialog {

    private DWebView mWebView = null;
    private JsApi mJsApi = null;
    private String mUrl = "";

    public LoadWebDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView(View mRootView) {
        mWebView = mRootView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_load_web"));
        // 跳转失败(未安装对应 App)时 WebViewConfig 会关闭本弹窗；主地址加载失败同样关闭
        WebViewConfig.getInstance().setDefaultConfig(mWebView, this, url -> {
            // Matches only the recorded main address, with or without a trailing slash: mUrl "p"
            // matches both "p" and "p/". Failures of any other URL leave the dialog open.
            if (TextUtils.equals(mUrl, url) || TextUtils.equals(mUrl + "/", url)) {
                WebLoadingManager.getInstance().dismissDialog();
            }
        });
        mJsApi = new JsApi();
        mJsApi.attach(mWebView);
        mJsApi.setCloseWebListener(() -> WebLoadingManager.getInstance().dismissDialog());
    }

    /**
     * 加载跳转地址
     */
    public void loadJumperUrl(String url) {
        if (mWebView != null && url != null) {
            // mUrl is stored before loading so the failure callback has something to compare
            // against.
            mUrl = url;
            mWebView.loadUrl(url);
        }
    }

    /**
     * 通知页面查询一次订单
     */
    public void checkOrder() {
        if (mJsApi != null) {
            mJsApi.resumeCheckOrder();
        }
    }

    @Override
    protected String setLayout() {
        return "xl_sdk_dialog_load_web";
    }

    @Override
    protected Boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean clickCancelOutSize() {
        return false;
    }

    @Override
    public void dismiss() {
        // After the base dismiss, the clients are replaced with inert ones before destroy, so
        // callbacks from the dying view do not reach the configured handlers. The fields are then
        // nulled, which makes a second dismiss skip the teardown and turns later loadJumperUrl and
        // checkOrder calls into no-ops.
        super.dismiss();
        if (mWebView != null) {
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(new WebViewClient());
            mWebView.destroy();
            mWebView = null;
        }
        if (mJsApi != null) {
            mJsApi.detach();
            mJsApi = null;
        }
    }
}
