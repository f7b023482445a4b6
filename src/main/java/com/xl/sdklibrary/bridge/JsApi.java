/*
 * Binds itself to one DWebView and keeps the listeners its host sets, forwarding page calls to
 * them or to SDK managers. The host calls attach before the page runs and detach after the web
 * view is destroyed. Listener fields may be swapped from any thread, so each posted task reads its
 * field once into a local before the null check. Callbacks registered by the page are kept in
 * registration order and replayed by reCallBackList.
 */
package com.xl.sdklibrary.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.xl.sdklibrary.Manager.JumperManager;
import com.xl.sdklibrary.Manager.WebLoadingManager;
import com.xl.sdklibrary.business.LogOutBusiness;
import com.xl.sdklibrary.enums.SdkEventCode;
import com.xl.sdklibrary.listener.AddWebListener;
import com.xl.sdklibrary.listener.CancelCloseListener;
import com.xl.sdklibrary.listener.CloseWebDialogListener;
import com.xl.sdklibrary.listener.SdkEventListener;
import com.xl.sdklibrary.ui.activity.WebActivity;
import com.xl.sdklibrary.ui.view.web.CompletionHandler;
import com.xl.sdklibrary.ui.view.web.DWebView;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.StringUtils;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网页与 SDK 的交互接口(默认命名空间)
 * <p>
 * 页面可调用: closeWeb, cancelClose, addWeb(url), payResult({code, order_id, msg}), jumpPay(url),
 * jumpApp({type, url}), openWeb({url, title}), logout, registerCallBack(异步，见 reCallBackList)。
 * 原生调用页面: selectedTab(type), callbackOrder(orderId), resumeCheckOrder()。
 * 页面调用到达 JavaBridge 线程，所有监听和界面操作都切到主线程执行，未设置的监听直接跳过。
 */
public class JsApi {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile DWebView mWebView = null;
    /**
     * 支付页面: 只有支付页面把支付结果回调给游戏
     */
    private volatile boolean isPayWeb = false;
    private volatile CloseWebDialogListener mCloseWebListener = null;
    private volatile CancelCloseListener mCancelCloseListener = null;
    private volatile AddWebListener mAddWebListener = null;
    private volatile SdkEventListener mSdkEventListener = null;
    /**
     * 页面注册的回调及其参数，页面再次展示时(reCallBackList)依次回调
     */
    private final Map<CompletionHandler<Object>, Object> callBackList = new LinkedHashMap<>();

    public void attach(DWebView web) {
        attach(web, false);
    }

    /**
     * @param isPay 是否支付页面
     */
    public void attach(DWebView web, boolean isPay) {
        mWebView = web;
        isPayWeb = isPay;
        if (web != null) {
            // A null namespace registers this object's @JavascriptInterface methods under the
            // page's default namespace; detach removes that same namespace.
            web.addJavascriptObject(this, null);
        }
    }

    /**
     * 在 webView destroy 之后调用，释放监听和 webView
     */
    public void detach() {
        DWebView web = mWebView;
        if (web != null) {
            web.removeJavascriptObject(null);
        }
        // Cleared even when no view was attached, so calls arriving after detach find null fields
        // and do nothing.
        mWebView = null;
        mCloseWebListener = null;
        mCancelCloseListener = null;
        mAddWebListener = null;
        mSdkEventListener = null;
        synchronized (callBackList) {
            callBackList.clear();
        }
    }

    public void setCloseWebListener(CloseWebDialogListener listener) {
        mCloseWebListener = listener;
    }

    public void setCancelCloseListener(CancelCloseListener listener) {
        mCancelCloseListener = listener;
    }

    public void setAddWebListener(AddWebListener listener) {
        mAddWebListener = listener;
    }

    public void setSdkEventListener(SdkEventListener listener) {
        mSdkEventListener = listener;
    }

    /**
     * 通知页面当前选中的标签 (HomeTabType)
     */
    public void selectedTab(int type) {
        callWeb("selectedTab", type);
    }

    /**
     * 把当前订单号传给页面
     */
    public void callbackOrderToWeb() {
        callWeb("callbackOrder", ConstantUtils.payOrderId);
    }

    /**
     * 回到游戏时通知页面查询一次订单
     */
    public void resumeCheckOrder() {
        callWeb("resumeCheckOrder");
    }

    /**
     * 页面再次展示，重新回调页面注册过的回调
     */
    public void reCallBackList() {
        mHandler.post(() -> {
            Map<CompletionHandler<Object>, Object> list;
            synchronized (callBackList) {
                // Copied under the lock and iterated outside it, so a registerCallBack arriving
                // during the replay cannot change the map being walked.
                list = new LinkedHashMap<>(callBackList);
            }
            for (Map.Entry<CompletionHandler<Object>, Object> entry : list.entrySet()) {
                entry.getKey().setProgressData(entry.getValue());
            }
        });
    }

    private void callWeb(String method, Object... args) {
        DWebView web = mWebView;
        // Read once into a local so a concurrent detach cannot null the field between the check
        // and the call; calls made while detached are dropped.
        if (web != null) {
            web.callHandler(method, args);
        }
    }

    // ---------------- 页面调用 ----------------

    /**
     * 关闭当前网页容器
     */
    @JavascriptInterface
    public void closeWeb(Object msg) {
        mHandler.post(() -> {
            CloseWebDialogListener listener = mCloseWebListener;
            if (listener != null) {
                listener.closeWebDialog();
            }
        });
    }

    /**
     * 取消弹窗的自动关闭
     */
    @JavascriptInterface
    public void cancelClose(Object msg) {
        mHandler.post(() -> {
            CancelCloseListener listener = mCancelCloseListener;
            if (listener != null) {
                listener.cancelClose();
            }
        });
    }

    /**
     * 在上层新开一个网页
     */
    @JavascriptInterface
    public void addWeb(Object msg) {
        String url = getValue(msg, "url");
        // An empty or missing url is ignored on the bridge thread, before anything is posted.
        if (StringUtils.stringIsEmpty(url)) return;
        mHandler.post(() -> {
            AddWebListener listener = mAddWebListener;
            if (listener != null) {
                listener.addWeb(url);
            }
        });
    }

    /**
     * 支付结果 {code: 0 成功, order_id, msg}，同时关闭跳转加载弹窗(否则 7 秒后判定失败)
     */
    @JavascriptInterface
    public void payResult(Object msg) {
        JSONObject json = toJson(msg);
        // Parsed on the bridge thread. A missing code falls back to the payFail code, a missing
        // order_id to the order stored by the last payOrder, and a missing msg to an empty string.
        int code = json.optInt("code", SdkEventCode.payFail.getCode());
        String orderId = json.optString("order_id", ConstantUtils.payOrderId);
        String message = json.optString("msg", "");
        mHandler.post(() -> {
            // The loading dialog is dismissed for every page, but only a page attached as a
            // payment page forwards the result to the game listener.
            WebLoadingManager.getInstance().dismissDialog();
            SdkEventListener listener = mSdkEventListener;
            if (isPayWeb && listener != null) {
                if (code == SdkEventCode.success.getCode()) {
                    listener.paySuccess(orderId, message);
                } else {
                    listener.payFail(code, orderId, message);
                }
            }
        });
    }

    /**
     * 第三方支付跳转: 显示加载弹窗并在其中加载跳转地址
     */
    @JavascriptInterface
    public void jumpPay(Object msg) {
        String url = getValue(msg, "url");
        if (StringUtils.stringIsEmpty(url)) return;
        mHandler.post(() -> {
            WebLoadingManager.getInstance().showLoadDialog();
            WebLoadingManager.getInstance().loadJumperUrl(url);
        });
    }

    /**
     * 跳转盒子 App {type: JumperType, url: webType 时的地址}
     */
    @JavascriptInterface
    public void jumpApp(Object msg) {
        JSONObject json = toJson(msg);
        int type = json.optInt("type", 0);
        // A missing, non-numeric or non-positive type is ignored; the whole object is passed on so
        // JumperManager can read its other fields.
        if (type <= 0) return;
        mHandler.post(() -> JumperManager.getInstance().jumper(type, json));
    }

    /**
     * 在 SDK 的 WebActivity 中打开 {url, title}
     */
    @JavascriptInterface
    public void openWeb(Object msg) {
        String url = getValue(msg, "url");
        if (StringUtils.stringIsEmpty(url)) return;
        // When msg is a plain URL string, parsing it as JSON fails and the title is empty.
        String title = toJson(msg).optString("title", "");
        mHandler.post(() -> WebActivity.startWebActivity(url, title));
    }

    /**
     * 显示退出登录弹窗
     */
    @JavascriptInterface
    public void logout(Object msg) {
        mHandler.post(() -> LogOutBusiness.getInstance().showLogOutDialog());
    }

    /**
     * 页面注册回调，页面每次重新展示时收到 setProgressData(注册时的参数)
     */
    @JavascriptInterface
    public void registerCallBack(Object msg, CompletionHandler<Object> handler) {
        // Runs on the bridge thread without switching to the main thread; the handler is kept
        // until detach.
        synchronized (callBackList) {
            callBackList.put(handler, msg);
        }
    }

    /**
     * Accepts a JSONObject as is or parses a String; anything else, or malformed text, becomes an
     * empty object so the optX calls fall back to their defaults.
     */
    private static JSONObject toJson(Object msg) {
        if (msg instanceof JSONObject) {
            return (JSONObject) msg;
        }
        if (msg instanceof String) {
            try {
                return new JSONObject((String) msg);
            } catch (Exception ignored) {
            }
        }
        return new JSONObject();
    }

    /**
     * 参数是字符串时即为该值，是对象时取 key
     */
    private static String getValue(Object msg, String key) {
        // For example, a plain string such as page.html is returned as is, while JSON text or a
        // JSONObject is read by key. A string starting with { that fails to parse yields an empty
        // value.
        if (msg instanceof String && !((String) msg).trim().startsWith("{")) {
            return (String) msg;
        }
        return toJson(msg).optString(key, "");
    }
}
