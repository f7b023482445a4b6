/*
 * Hosts one rounded web layer: a DWebView, a load-error view and a nested WebFrameControl that
 * holds further layers opened by the page. initView finds the child views and hides the error
 * view. It configures the web view so that a failure on the page's own URL shows the error view.
 * It then attaches a JsApi whose add-web requests push layers onto the nested control, whose
 * listener shows or hides that control. setUrlNoCache records mUrl and loads it. canGoBack and
 * destroyWeb handle the nested control before this view's own web view.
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
 * 中间的圆角的webView
 */
public class RoundWebView extends BaseFrameLayout {

    private DWebView roundWeb;
    private WebFrameControl webFrameControl;
    /**
     * Set only by setUrlNoCache. Load failures are matched against it, and the retry button does
     * nothing while it is empty.
     */
    private String mUrl;
    private JsApi mJsApi;

    public RoundWebView(Context context) {
        super(context);
    }

    public RoundWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getLayoutId() {
        return "xl_sdk_round_web";
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View view) {
        webFrameControl = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_common_web_control"));
        roundWeb = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_cover_web"));
        LoadErrorView includeError = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_include_round_web_error"));
        // The error view stays hidden until a load of the page itself fails.
        setErrorViewVisible(includeError, View.GONE);
        WebViewConfig.getInstance().setDefaultConfig(roundWeb, null, url -> {
            // Only a failure of the page itself shows the error view, whether the failing URL is
            // exactly mUrl or mUrl with one trailing slash added. Failures of any other URL are
            // ignored.
            if (TextUtils.equals(mUrl, url) || TextUtils.equals(mUrl + "/", url)) {
                setErrorViewVisible(includeError, View.VISIBLE);
            }
        });
        attachJsApi();
        initListener();
        // Retry reloads whatever the web view currently holds, then hides the error view again.
        includeError.setLoadUrlListener(() -> {
            if (StringUtils.stringNotEmpty(mUrl)) {
                reloadUrl();
                setErrorViewVisible(includeError, View.GONE);
            }
        });
    }

    private void reloadUrl() {
        if (roundWeb != null) {
            roundWeb.reload();
        }
    }

    private void setErrorViewVisible(LoadErrorView includeError, int visibility) {
        includeError.setVisibility(visibility);
    }

    private void attachJsApi() {
        // Reuses an existing JsApi rather than making a second one.
        if (mJsApi == null) mJsApi = new JsApi();
        if (roundWeb != null) mJsApi.attach(roundWeb);
        // A request from the page to open another page becomes a new layer on the nested control.
        mJsApi.setAddWebListener(url -> {
            if (webFrameControl != null) webFrameControl.addWebView(url);
        });
    }

    private void initListener() {
        if (webFrameControl != null) {
            // The nested control becomes visible when a layer is added, and is hidden again when
            // its stack empties or is cleared.
            webFrameControl.setWebHiddenListener(new HiddenWebControlListener() {
                @Override
                public void hidden() {
                    if (webFrameControl != null)
                        webFrameControl.setVisibility(GONE);
                }

                @Override
                public void showControl() {
                    if (webFrameControl != null)
                        webFrameControl.setVisibility(VISIBLE);
                }
            });
        }
    }

    public void setUrlNoCache(final String url) {
        if (roundWeb != null){
            // mUrl is recorded only when a web view exists to load it, so error matching always
            // refers to a URL that was actually requested.
            mUrl = url;
            // Double-brace initialisation: an anonymous HashMap subclass whose initializer adds
            // the one request header.
            roundWeb.loadUrl(url, new HashMap<String, String>() {{
                put("Cache-Control", "no-cache");
            }});
        }
    }

    /**
     * Has no effect while mJsApi is null, because the listener is stored on the JsApi.
     */
    public void setRemoveListener(CloseWebDialogListener listener) {
        if (mJsApi != null) {
            mJsApi.setCloseWebListener(listener);
        }
    }

    /**
     * This method performs the back action as well as reporting it. The nested control goes first:
     * it goes back or pops a layer. If it has no layers, this view's own history goes back one
     * step. False means nothing was consumed.
     */
    public boolean canGoBack() {
        if (webFrameControl != null && webFrameControl.canGoBack()) return true;
        if (roundWeb == null) return false;
        if (roundWeb.canGoBack()) {
            roundWeb.goBack();
            return true;
        }
        return false;
    }

    public void destroyWeb() {
        // Nested layers are torn down before this view's own web view is destroyed.
        webControlRemove();
        if (roundWeb != null) {
            roundWeb.setWebChromeClient(null);
            // The configured clients are swapped for null and plain ones before destroy, so their
            // callbacks no longer run during teardown.
            roundWeb.setWebViewClient(new WebViewClient());
            roundWeb.setFocusable(false);
            roundWeb.removeAllViews();
            roundWeb.clearHistory();
            roundWeb.destroy();
            // JsApi is detached only when a web view was there to be destroyed.
            if (mJsApi != null) mJsApi.detach();
        }
    }

    private void webControlRemove() {
        if (webFrameControl != null) {
            webFrameControl.removeAllWeb();
        }
    }
}
