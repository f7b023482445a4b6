/*
 * Hosts the payment page in a DWebView with a JsApi bridge and a WebRightFrameControl overlay that
 * stacks extra pages the bridge asks to open. initView wires everything and loads the pay url from
 * ConstantUtils.webLinkVo once; attachClient and checkLoadUrl may be called again and load only if
 * nothing was loaded yet. Back presses go to the overlay first, then the main page history.
 */
package com.xl.sdklibrary.ui.view.pay;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebViewClient;

import com.xl.sdklibrary.bridge.JsApi;
import com.xl.sdklibrary.config.WebViewConfig;
import com.xl.sdklibrary.listener.CloseWebDialogListener;
import com.xl.sdklibrary.listener.HiddenWebControlListener;
import com.xl.sdklibrary.listener.SdkEventListener;
import com.xl.sdklibrary.ui.view.BaseFrameLayout;
import com.xl.sdklibrary.ui.view.LoadErrorView;
import com.xl.sdklibrary.ui.view.home.WebRightFrameControl;
import com.xl.sdklibrary.ui.view.web.DWebView;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;

import java.util.HashMap;

public class PayWebView extends BaseFrameLayout {

    private DWebView mDWebView;

    private JsApi mJsApi;

    private String mUrl;

    private LoadErrorView loadErrorView;

    private WebRightFrameControl webFrameControl;

    /**
     * 用于记录 页面是否已经加载过 防止多次加载
     */
    private boolean urlIsEmpty;

    public PayWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getLayoutId() {
        return "xl_sdk_view_pay_web";
    }

    @Override
    public void initView(View view) {
        mDWebView = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_pay_web"));
        loadErrorView = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_include_pay_web_error"));
        webFrameControl = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_right_cover_web"));
        // Order matters: hide the error view, configure the web view and attach the bridge before
        // the first load starts.
        setErrorViewVisible(loadErrorView, View.GONE);
        setWebDefaultConfig();
        attachJsApi();
        urlIsEmpty = true;
        checkLoadUrl();
        initListener();
        loadErrorView.setLoadUrlListener(() -> {
            reloadUrl();
            setErrorViewVisible(loadErrorView, View.GONE);
        });
    }

    @Override
    public void initData() {

    }

    private void initListener() {
        if (webFrameControl!=null) {
            webFrameControl.setWebHiddenListener(new HiddenWebControlListener() {
                @Override
                public void hidden() {
                    // The order id is passed to the main page through the bridge before the
                    // overlay is hidden.
                    if (webFrameControl!=null) {
                        //回调orderId
                        callbackOrderId();
                        webFrameControl.setVisibility(GONE);
                    }
                }

                @Override
                public void showControl() {
                    if (webFrameControl!=null) {
                        webFrameControl.setVisibility(VISIBLE);
                    }
                }
            });
        }
    }
    /**
     * 设置错误界面
     *
     * @param errorView view
     * @param state     state
     */
    private void setErrorViewVisible(LoadErrorView errorView, int state) {
        errorView.setVisibility(state);
    }

    public void attachClient() {
        if (mDWebView != null) {
            setWebDefaultConfig();
        } else {
            return;
        }
        // Re-applies the default config, then loads only if no page was loaded before; a repeated
        // call does not reload.
        checkLoadUrl();
    }

    /**
     * 配置默认config
     */
    private void setWebDefaultConfig() {
        if (mDWebView != null) {
            WebViewConfig.getInstance().setDefaultConfig(mDWebView, null, url -> {
                // mUrl is read when the callback runs, not when it is registered, so it sees the
                // url set later by checkLoadUrl. The error view appears only when the reported url
                // is the pay page itself, with or without one trailing slash: for mUrl "a/pay",
                // both "a/pay" and "a/pay/" match but "a/pay/sub" does not.
                StringBuilder checkUrl = new StringBuilder().append(mUrl)
                        .append("/");
                if (TextUtils.equals(mUrl, url) || TextUtils.equals(checkUrl.toString(), url)) {
                    if (loadErrorView != null) {
                        setErrorViewVisible(loadErrorView, View.VISIBLE);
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

    private void attachJsApi() {
        if (mJsApi == null) {
            mJsApi = new JsApi();
        }
        mJsApi.attach(mDWebView, true);
        // Urls the page asks to open are pushed onto the overlay instead of replacing the pay
        // page.
        mJsApi.setAddWebListener(url -> {
            if (webFrameControl != null) {
                webFrameControl.addWebView(url);
            }
        });
    }

    /**
     * 检查加载url
     */
    public void checkLoadUrl() {
        // A no-op unless the web view exists, nothing has been loaded and a non-empty pay url is
        // available, so it can simply be retried later.
        if (mDWebView != null && urlIsEmpty
                && ConstantUtils.webLinkVo != null && StringUtils.stringNotEmpty(ConstantUtils.webLinkVo.getPay_url())) {
            mUrl = ConstantUtils.webLinkVo.getPay_url();
            setUrlNoCache(ConstantUtils.webLinkVo.getPay_url());
            urlIsEmpty = false;
        }
    }

    /**
     * 设置url无缓存
     *
     * @param url url
     */
    private void setUrlNoCache(String url) {
        if (mDWebView != null) {
            mDWebView.loadUrl(url, new HashMap<String, String>() {
                {
                    // Asks caches on the way to revalidate rather than serve a stored copy of the
                    // pay page.
                    put("Cache-Control", "no-cache");
                }
            });
        }
    }

    /**
     * 将订单回调给页面
     */
    public void callbackOrderId() {
        if (mJsApi != null) {
            mJsApi.callbackOrderToWeb();
        }
    }

    public boolean canGoBack() {
        // Not a pure query: if the overlay cannot go back but the main page can, the main page
        // navigates back here. Returns false only when neither can, leaving the caller to close
        // the view.
        if (webFrameControl!=null && webFrameControl.canGoBack()) {
            return true;
        } else {
            if (mDWebView != null && mDWebView.canGoBack()) {
                // 如果可以网页回退
                mDWebView.goBack();
                return true;
            }
        }
        return false;
    }

    public void setCloseWebListener(CloseWebDialogListener webDialogListener) {
        // Ignored while mJsApi is null, so set listeners only after initView has attached the
        // bridge.
        if (mJsApi != null) {
            mJsApi.setCloseWebListener(webDialogListener);
        }
    }

    public void setSdkEventListener(SdkEventListener eventListener){
        if (mJsApi != null) {
            mJsApi.setSdkEventListener(eventListener);
        }
    }

    /**
     * 通知jsApi进行一次轮询
     */
    public void checkOrder(){
        if (mJsApi!=null){
            mJsApi.resumeCheckOrder();
        }
    }

    public void destroyWeb() {
        // Overlay pages go first; the web view's clients are then replaced so configured callbacks
        // stop, and it is destroyed before the bridge is detached.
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
