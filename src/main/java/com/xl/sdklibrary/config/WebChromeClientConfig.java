/*
 * Supplies one shared WebChromeClient, which setDefaultChromeClient installs on a WebView together
 * with a title listener. The client forwards page titles to that listener and keeps the
 * fullscreen-video callback. It also records each pending file-upload callback along with a media
 * type that getChooserFileType derives from the requested accept type. All of this state lives in
 * the singleton, so every WebView the client is installed on shares one listener and one set of
 * pending callbacks.
 */
package com.xl.sdklibrary.config;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.xl.sdklibrary.listener.ReceivedTitleListener;

public class WebChromeClientConfig {

    private static WebChromeClientConfig webChromeClientConfig;

    /**
     * The last kind chosen by onShowFileChooser. The one-argument openFileChooser reuses it, and
     * it starts as image.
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
    private ReceivedTitleListener receivedTitleListener = null;

    private WebChromeClientConfig(){

    }

    public static WebChromeClientConfig getInstance(){
        if(webChromeClientConfig == null){
            synchronized (WebChromeClientConfig.class){
                if(webChromeClientConfig == null){
                    webChromeClientConfig = new WebChromeClientConfig();
                }
            }
        }
        return webChromeClientConfig;
    }

    /**
     * Each call replaces the single stored listener, so titles from every WebView sharing this
     * client go to the listener passed last.
     */
    public void setDefaultChromeClient(WebView webView, ReceivedTitleListener receivedTitleListener){
        webView.setWebChromeClient(webChromeClient);
        this.receivedTitleListener = receivedTitleListener;
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {


        // Maps acceptType for this request only. Unlike onShowFileChooser, it leaves the shared
        // type field unchanged.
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
            // With a null acceptType no chooser is shown and uploadCallback stays pending.
            if (acceptType != null) {
                showSelectFile(getChooserFileType(acceptType));
            }
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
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
            // With no listener set, titles are dropped after the default handling.
            if(null != receivedTitleListener){
                receivedTitleListener.receivedTitle(view, title);
            }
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
