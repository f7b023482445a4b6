/*
 * Configures a WebView in one setDefaultConfig call: a WebViewClient, a shared WebChromeClient and
 * a fixed set of WebSettings. The WebViewClient hands links whose prefix isUrlScheme recognizes to
 * the system as an ACTION_VIEW intent, started on the main thread from ActivityCoreManager's
 * current activity. It also reports load errors to an optional listener. The chrome client tracks
 * upload and fullscreen-video callbacks. That client and its pending-callback fields belong to the
 * singleton, so every WebView configured here shares them.
 */
package com.xl.sdklibrary.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.Manager.AppCoreManger;
import com.xl.sdklibrary.listener.LoadUrlListener;
import com.xl.sdklibrary.utils.ToastUtils;

public class WebViewConfig {

    private static WebViewConfig webViewConfig;
    /**
     * Bound to the main looper, so scheme intents start on the UI thread after
     * shouldOverrideUrlLoading has already returned.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The last kind chosen by onShowFileChooser, reused by the one-argument openFileChooser. It
     * starts as image.
     */
    private int type = TYPE_IMG;
    private static final int TYPE_IMG = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_FILE = 3;

    private ValueCallback<Uri> uploadCallback = null;
    private ValueCallback<Uri[]> uploadArrayCallback = null;
    private WebChromeClient.CustomViewCallback mCallback = null;
    private int successUploadImgSize = 0;
    private int MAX_UPLOAD_IMG_SIZE  = 1;

    private WebViewConfig(){

    }

    public static WebViewConfig getInstance(){
        if(webViewConfig == null){
            synchronized (WebViewConfig.class){
                if(webViewConfig == null){
                    webViewConfig = new WebViewConfig();
                }
            }
        }
        return webViewConfig;
    }

    /**
     * dialog and loadUrlListener may be null; each is null-checked where it is used.
     */
    public void setDefaultConfig(WebView webView, Dialog dialog, LoadUrlListener loadUrlListener){
        setDefaultClient(webView, dialog, loadUrlListener);
        setDefaultChromeClient(webView);
        setDefaultSetting(webView);
    }

    private void setDefaultClient(WebView webView, final Dialog dialog, final LoadUrlListener loadUrlListener){
        // dialog and loadUrlListener are captured by this anonymous client and used for the
        // lifetime of the WebView.
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Starts empty, so a null Uri skips the scheme check and falls to default
                // handling.
                String url = "";
                try {
                    Uri uri = request.getUrl();
                    if (null != uri) {
                        url = uri.toString();
                        // For example, "tel:123" matches: the intent is posted and true is
                        // returned at once, so the WebView loads nothing. If no current activity
                        // exists when the post runs, the intent is dropped.
                        if (isUrlScheme(url)) {
                            String finalUrl = url;
                            mHandler.post(() -> {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(finalUrl));
                                // NEW_TASK lets the target app open in its own task, and
                                // EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
                                if(null != activity){
                                    activity.startActivity(intent);
                                }
                            });
                            return true;
                        } else {
                            // Other URLs get the default behaviour, in which the WebView loads
                            // them itself.
                            return super.shouldOverrideUrlLoading(view, request);
                        }
                    }
                    else {
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                } catch (Exception e) {

                    // The catch covers only this synchronous part, not startActivity inside the
                    // posted runnable. It shows a toast, closes the dialog if one was passed, and
                    // returns false so the WebView keeps the navigation.
                    ToastUtils.showCustomToast(AppCoreManger.getInstance().getGlobalContext(), "请检查是否安装应用~");
                    //隐藏弹出层
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                    return false;
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                // super hands a main-page failure on to the overload below, which reports it; this
                // one reports the failing subresources.
                if(null != loadUrlListener && !request.isForMainFrame()){

                    Uri uri = request.getUrl();
                    String url = "";
                    if(null != uri){
                        url = uri.toString();
                    }
                    loadUrlListener.loadError(url);
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                if(null != loadUrlListener){

                    // failingUrl is passed to the listener as given, without checking for null.
                    loadUrlListener.loadError(failingUrl);
                }
            }
        });
    }

    /**
     * 判断是否跳转到第三方App
     */
    public boolean isUrlScheme(String url) {
        // Mail and phone links match with or without "//", e.g. "tel:123" and "mailto:a@b".
        return url.startsWith("weixin://") //微信
                || url.startsWith("alipays://") //支付宝
                || url.startsWith("mailto:") //邮件
                || url.startsWith("tel:")//电话
                || url.startsWith("mqqwpa://");//QQ
    }

    /**
     * Installs the single chrome client held by this singleton, so all WebViews configured here
     * share its state.
     */
    private void setDefaultChromeClient(WebView webView){
        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * 设置WebView 设置
     * @param webView WebView
     */
    private void setDefaultSetting(WebView webView){
        WebSettings webSettings = webView.getSettings();

        // JavaScript is on for every page loaded in a configured WebView.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // Together with the wide viewport, overview mode scales the page to fit the view's width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        // Text zoom pinned at 100 percent keeps page text at its CSS size.
        webSettings.setTextZoom(100);
        // With zoom support and both sets of controls off, pages cannot be pinch-zoomed.
        webSettings.setSupportZoom(false);
        //设置显示样式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        //设置定位
        webSettings.setGeolocationEnabled(true);

        webSettings.setDomStorageEnabled(true);//支持DomStorage存储类型
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//应用可以打开窗口
        webSettings.setLoadsImagesAutomatically(true);//自动加载图片
        webSettings.setDatabaseEnabled(true);
        webSettings.setBlockNetworkImage(false);//不阻止加载网络图片
        webSettings.setAllowFileAccess(true);//允许访问文件
        webSettings.setSupportMultipleWindows(true);//允许多窗口

        webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
        // Only the scrollbars are hidden; the page still scrolls.
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

    }

    /**
     * Handles uploads and fullscreen video the same way as WebChromeClientConfig's client, but
     * with this class's own fields. Titles reach only the default handling.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {


        void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            uploadCallback = uploadMsg;
            showSelectFile(getChooserFileType(acceptType));
        }

        // file upload callback
        void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadCallback = uploadMsg;
            showSelectFile(type);
        }

        // file upload callback
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadCallback = uploadMsg;
            if (acceptType != null) {
                showSelectFile(getChooserFileType(acceptType));
            }
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Unlike the other client, this one tolerates a null fileChooserParams. Only the first
            // accept type is used, and with none the previous type carries over.
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                String acceptType = fileChooserParams.getAcceptTypes()[0];
                type = getChooserFileType(acceptType);
            }
            uploadArrayCallback = filePathCallback;
            showSelectFile(type);
            // Returning true tells the WebView that this client has taken filePathCallback and
            // will answer it.
            return true;
        }



        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }



        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {//播放网络视频时全屏会被调用的方法

            // Kept so that onHideCustomView can tell the WebView the custom view has gone.
            mCallback = callback;
            super.onShowCustomView(view, callback);
        }

        // 视频播放退出全屏會被調用的
        public void onHideCustomView() {


            if (mCallback!=null && mCallback!=null){
                mCallback.onCustomViewHidden();
            }
            super.onHideCustomView();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }

    };

    private void showPictureSelector(final int type) {

    }

    /**
     * 处理webView自带的上传按钮
     * @param type
     */
    private void showSelectFile(int type) {

    }

    /**
     * 向待处理的上传回调返回空结果
     */
    private void setDefaultValueCallBack(){
        // Answers one pending callback per call, the array form first. Passing null tells the
        // WebView that no file was chosen, and clearing the field stops a second answer.
        if(uploadArrayCallback != null){
            uploadArrayCallback.onReceiveValue(null);
            uploadArrayCallback = null;
        }else if(uploadCallback != null){
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
    }



    public void setSuccessUploadImgSize(int success){
        successUploadImgSize = success;
    }

    public void setMaxUploadImageSize(int size){
        MAX_UPLOAD_IMG_SIZE = size;
    }

    public int getChooserFileType(String acceptType){
        switch (acceptType){
            case "*/*":
                return TYPE_FILE;
            case "video/*":
                return TYPE_VIDEO;
            case "image/*":
            default:
                return TYPE_IMG;
        }
    }

}
