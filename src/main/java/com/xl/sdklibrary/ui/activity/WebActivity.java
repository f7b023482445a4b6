/*
 * Shows a page with a title in a DWebView with a JsApi bridge attached. startWebActivity passes
 * the URL and title as intent extras from the current activity. initView reads them back, wires
 * the close button, the bridge's close listener and an error view, then loads the page. The
 * callback given to setDefaultConfig shows the error view only for the start URL, with or without
 * a trailing slash, and the error view's retry reloads and hides it again. onDestroy resets and
 * destroys the web view before detaching the bridge.
 */
package com.xl.sdklibrary.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.bridge.JsApi;
import com.xl.sdklibrary.config.WebViewConfig;
import com.xl.sdklibrary.ui.view.LoadErrorView;
import com.xl.sdklibrary.ui.view.web.DWebView;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;

public class WebActivity extends BaseActivity {


    private JsApi mJsApi = null;

    /**
     * Extra keys shared by startWebActivity, which writes them, and initView, which reads them
     * back.
     */
    private static String keyUrl = "key_url";
    private static String keyTitle = "key_title";

    private String mUrl = "", mTitle = "";
    private DWebView mWebView = null;

    public static void startWebActivity(String toUrl, String title) {
        Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra(keyUrl, toUrl);
            intent.putExtra(keyTitle, title);
            activity.startActivity(intent);
        }
    }


    @Override
    protected String setLayout() {
        return "xl_sdk_activity_web";
    }

    @Override
    protected void initView(View view) {
        mUrl = getIntent().getStringExtra(keyUrl);
        mTitle = getIntent().getStringExtra(keyTitle);
        // Values that StringUtils reports as empty are replaced by "", so the URL comparison and
        // loadUrl below get a plain string.
        if (StringUtils.stringIsEmpty(mUrl)) {
            mUrl = "";
        }
        if (StringUtils.stringIsEmpty(mTitle)) {
            mTitle = "";
        }
        //初始化控件
        mWebView = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_activity_web"));
        ImageView ivClose = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_close"));
        TextView tvTitle = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_title"));
        LoadErrorView loadErrorView = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_include_web_activity_error"));
        // The error view starts hidden, and only the config callback below can make it visible.
        setErrorViewVisible(loadErrorView, View.GONE);
        // With an empty title the text already in the layout stays in place.
        if (StringUtils.stringNotEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        }

        mJsApi = new JsApi();
        mJsApi.attach(mWebView);
        //设置WebView的默认属性
        WebViewConfig.getInstance().setDefaultConfig(mWebView, null, url -> {
            // Example: with mUrl "page", a callback for "page" or "page/" shows the error view,
            // while one for "page/img.png" leaves the page visible.
            if(TextUtils.equals(mUrl,url) || TextUtils.equals(mUrl+"/",url)){
                setErrorViewVisible(loadErrorView, View.VISIBLE);
            }
        });
        mWebView.loadUrl(mUrl);
        //关闭页面
        ivClose.setOnClickListener(v -> finish());
        if(mJsApi != null){
            // Lets script calls through the bridge close this screen, the same way the close
            // button does.
            mJsApi.setCloseWebListener(() -> finish());
        }
        // Retry reloads the current page and hides the error view. If the reload reports the start
        // URL again, the callback shows the view once more.
        loadErrorView.setLoadUrlListener(() -> {
            reloadUrl();
            setErrorViewVisible(loadErrorView, View.GONE);
        });
    }

    private void reloadUrl() {
        if(mWebView != null){
            mWebView.reload();
        }
    }

    private void setErrorViewVisible(LoadErrorView loadErrorView, int visibility) {
        loadErrorView.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: the chrome client is cleared, a plain WebViewClient is set, focus and
        // child views are removed, history is cleared, and the view is destroyed. The bridge is
        // detached after that, and all of it happens before super.onDestroy.
        if (mWebView != null) {
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(new WebViewClient());
            mWebView.setFocusable(false);
            mWebView.removeAllViews();
            mWebView.clearHistory();
            mWebView.destroy();
            if (mJsApi != null) {
                mJsApi.detach();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void loadData() {
    }
}
