/*
 * Page calls arrive on the WebView's JavaBridge thread through BridgeEntry.call. dispatch then
 * reflects into a registered namespace object, and async results go back through
 * PageCompletionHandler and evaluate, which posts to the main thread. Native calls go through
 * callHandler, which assigns an id and keeps the OnReturnValue in handlerMap until
 * InnerJavascriptInterface.returnValue brings a complete result. The script is then either queued
 * in callInfoList or evaluated. State shared across threads is guarded by locks on the two maps
 * and on queueLock, and isDestroyed stops any further work.
 */
package com.xl.sdklibrary.ui.view.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带 JS 桥的 WebView
 * <p>
 * 页面 → 原生: 页面调用 window._dsbridge.call("命名空间.方法名", '{"data":参数,"_dscbstub":"回调名"}')，
 * 原生按命名空间找到 addJavascriptObject 注册的对象，反射调用带 @JavascriptInterface 的
 * 同步方法 method(Object) 或异步方法 method(Object, CompletionHandler)。同步调用返回 '{"code":0,"data":返回值}'
 * (找不到方法时 code 为 -1)；异步结果通过 window[回调名](返回值) 送回页面，complete 后删除该回调。
 * <p>
 * 原生 → 页面: callHandler 执行 window._handleMessageFromNative({"method","callbackId","data":"[参数]"})，
 * 页面通过 "_dsb.returnValue" ({"id","data","complete"}) 回传返回值。页面准备好后调用 "_dsb.dsinit"，
 * 在此之前(以及每次 loadUrl/reload 之后)的 callHandler 都会排队，dsinit 时依次发出。
 * <p>
 * 桥只用 addJavascriptInterface，不依赖 WebViewClient / WebChromeClient，destroy 之后的调用直接忽略。
 */
public class DWebView extends WebView {

    /**
     * The name under which the page sees the bridge as a window property.
     */
    private static final String BRIDGE_NAME = "_dsbridge";
    /**
     * Registered in init, so calling addJavascriptObject with this namespace would replace the
     * bridge's own dsinit and returnValue.
     */
    private static final String INNER_NAMESPACE = "_dsb";

    /**
     * 页面回调和 evaluateJavascript 都切到主线程
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by namespace, where "" holds methods named without a dot. It is locked on itself
     * because lookups happen on the bridge thread.
     */
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    /**
     * Holds one entry per callHandler that has a handler. An entry is removed when a complete
     * result arrives or on destroy.
     */
    private final Map<Integer, OnReturnValue> handlerMap = new HashMap<>();
    /**
     * 页面就绪(dsinit)前的原生调用，null 表示已就绪
     */
    private List<String> callInfoList = new ArrayList<>();
    /**
     * Guards each swap and append of callInfoList between the main thread and callHandler callers.
     */
    private final Object queueLock = new Object();
    /**
     * Incremented under the handlerMap lock, so ids are unique and start at 1.
     */
    private int callID = 0;
    /**
     * Volatile because it is read on the bridge thread and inside posted runnables.
     */
    private volatile boolean isDestroyed = false;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The bridge needs JavaScript, so it is enabled here. The inner namespace is registered
        // before BridgeEntry is exposed to the page.
        getSettings().setJavaScriptEnabled(true);
        javaScriptNamespaceInterfaces.put(INNER_NAMESPACE, new InnerJavascriptInterface());
        super.addJavascriptInterface(new BridgeEntry(), BRIDGE_NAME);
    }

    /**
     * 页面调用的唯一入口
     */
    private class BridgeEntry {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            // Runs on the bridge thread, not the main thread, and always returns a JSON string to
            // the page.
            return dispatch(methodName, argStr);
        }
    }

    /**
     * 桥内部方法: 页面就绪、回传返回值
     */
    private class InnerJavascriptInterface {
        @JavascriptInterface
        public void dsinit(Object args) {
            // The argument is ignored. The flush is posted because evaluateJavascript has to run
            // on the main thread.
            mainHandler.post(DWebView.this::dispatchStartupQueue);
        }

        @JavascriptInterface
        public void returnValue(Object args) {
            // Only a JSONObject argument is handled; anything else is dropped and the handler
            // stays registered.
            if (!(args instanceof JSONObject)) return;
            JSONObject json = (JSONObject) args;
            int id = json.optInt("id");
            // complete defaults to true, so a message without that field removes the handler,
            // while false keeps it for further progress values. A missing id reads as 0, which
            // never matches because ids start at 1.
            boolean complete = json.optBoolean("complete", true);
            Object data = json.opt("data");
            mainHandler.post(() -> {
                OnReturnValue handler;
                synchronized (handlerMap) {
                    handler = complete ? handlerMap.remove(id) : handlerMap.get(id);
                }
                if (handler != null) {
                    // The JSON null sentinel reaches the handler as a Java null.
                    handler.onValue(data == JSONObject.NULL ? null : data);
                }
            });
        }
    }

    private String dispatch(String methodName, String argStr) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", -1);
            // code stays -1 for a destroyed view, a null name, an unknown namespace, a missing
            // method, or any exception.
            if (isDestroyed || methodName == null) return ret.toString();
            String namespace = "";
            String method = methodName;
            // Splits at the last dot: "a.b.c" gives namespace "a.b" and method "c", and "foo"
            // gives namespace "" and method "foo".
            int index = methodName.lastIndexOf('.');
            if (index >= 0) {
                namespace = methodName.substring(0, index);
                method = methodName.substring(index + 1);
            }
            Object jsb;
            synchronized (javaScriptNamespaceInterfaces) {
                jsb = javaScriptNamespaceInterfaces.get(namespace);
            }
            if (jsb == null) return ret.toString();

            // A null or empty argStr is treated as "{}", which gives a null argument and an empty
            // callback name. Invalid JSON throws and leaves code at -1.
            JSONObject args = new JSONObject(argStr == null || argStr.isEmpty() ? "{}" : argStr);
            Object arg = args.opt("data");
            if (arg == JSONObject.NULL) arg = null;
            String callback = args.optString("_dscbstub", "");

            // The async signature is tried first, so if both exist the async one wins. code 0 is
            // returned at once, and the value arrives later through the completion handler.
            Method asyncMethod = findMethod(jsb, method, true);
            if (asyncMethod != null) {
                asyncMethod.invoke(jsb, arg, new PageCompletionHandler(callback));
                ret.put("code", 0);
                return ret.toString();
            }
            Method syncMethod = findMethod(jsb, method, false);
            if (syncMethod != null) {
                // The sync method runs on the bridge thread. If it throws, code stays -1 because
                // the puts come after invoke. A null result is written as JSON null, so the "data"
                // key is still present.
                Object value = syncMethod.invoke(jsb, arg);
                ret.put("code", 0);
                ret.put("data", value == null ? JSONObject.NULL : JSONObject.wrap(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    private Method findMethod(Object jsb, String name, boolean async) {
        try {
            // getMethod finds only public methods with exactly Object or (Object,
            // CompletionHandler) parameters, and the annotation is required as well. setAccessible
            // lets invoke reach public methods of classes that are not public themselves.
            Method m = async ? jsb.getClass().getMethod(name, Object.class, CompletionHandler.class)
                    : jsb.getClass().getMethod(name, Object.class);
            if (m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                return m;
            }
        } catch (NoSuchMethodException ignored) {
        }
        return null;
    }

    /**
     * 把异步方法的结果送回页面
     */
    private class PageCompletionHandler implements CompletionHandler<Object> {
        private final String callback;

        PageCompletionHandler(String callback) {
            this.callback = callback;
        }

        @Override
        public void complete(Object retValue) {
            send(retValue, true);
        }

        @Override
        public void complete() {
            send(null, true);
        }

        @Override
        public void setProgressData(Object progress) {
            send(progress, false);
        }

        private void send(Object value, boolean complete) {
            // An empty callback name means the result never reaches the page.
            if (callback.isEmpty()) return;
            // The window.cb&& guard skips a callback the page has not defined, and try/catch keeps
            // page errors from spreading. The callback is deleted only on completion, so progress
            // values can be followed by more calls.
            String script = "try{window." + callback + "&&window." + callback + "(" + toJs(value) + ");"
                    + (complete ? "delete window." + callback + ";" : "") + "}catch(e){}";
            evaluate(script);
        }
    }

    private static String toJs(Object value) {
        // null or a value that JSONObject.wrap cannot convert becomes "null". A string is quoted,
        // so ok becomes "ok". Numbers, booleans and wrapped collections use their JSON text, so 3
        // stays 3.
        Object wrapped = value == null ? null : JSONObject.wrap(value);
        if (wrapped == null) return "null";
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
    }

    private void evaluate(String script) {
        // isDestroyed is checked when the runnable runs, because destroy may happen between
        // posting and running.
        mainHandler.post(() -> {
            if (!isDestroyed) {
                evaluateJavascript(script, null);
            }
        });
    }

    /**
     * 页面就绪，发出排队的调用
     */
    private void dispatchStartupQueue() {
        if (isDestroyed) return;
        List<String> list;
        synchronized (queueLock) {
            // The list is taken and set to null under the lock, then flushed outside it. Null
            // marks the page as ready, so later callHandler calls evaluate directly, and a
            // repeated dsinit finds null and does nothing.
            list = callInfoList;
            callInfoList = null;
        }
        if (list != null) {
            for (String script : list) {
                evaluateJavascript(script, null);
            }
        }
    }

    /**
     * 注册页面可调用的对象
     *
     * @param object    方法需带 @JavascriptInterface
     * @param namespace 命名空间，null 视为 ""
     */
    public void addJavascriptObject(Object object, String namespace) {
        if (object == null) return;
        synchronized (javaScriptNamespaceInterfaces) {
            // Registering a second object under the same namespace replaces the first.
            javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
        }
    }

    public void removeJavascriptObject(String namespace) {
        synchronized (javaScriptNamespaceInterfaces) {
            javaScriptNamespaceInterfaces.remove(namespace == null ? "" : namespace);
        }
    }

    public void callHandler(String method, Object[] args) {
        // Without a handler an id is still used up, but no handlerMap entry is made.
        callHandler(method, args, null);
    }

    /**
     * 调用页面注册的方法，页面未就绪时排队
     */
    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        if (isDestroyed) return;
        int id;
        synchronized (handlerMap) {
            id = ++callID;
            // The handler is stored before the script is sent, so even a very fast returnValue can
            // find it.
            if (handler != null) handlerMap.put(id, handler);
        }
        String script;
        try {
            JSONObject message = new JSONObject();
            message.put("method", method);
            message.put("callbackId", id);
            // The arguments go as a JSON array encoded as a string inside the message. For
            // example, {1,"a"} becomes data "[1,\"a\"]", and null args become "[]".
            message.put("data", new JSONArray(args == null ? new ArrayList<>() : Arrays.asList(args)).toString());
            script = "window._handleMessageFromNative(" + message + ")";
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        synchronized (queueLock) {
            // The check and the append happen under the same lock as the swap in
            // dispatchStartupQueue, so a script is either queued before the flush or sent
            // directly.
            if (callInfoList != null) {
                callInfoList.add(script);
                return;
            }
        }
        evaluate(script);
    }

    /**
     * 新页面需要重新 dsinit，之后的调用先排队
     */
    private void resetReady() {
        synchronized (queueLock) {
            // If a queue already exists it is kept, so scripts queued for the earlier page go out
            // on the next dsinit.
            if (callInfoList == null) {
                callInfoList = new ArrayList<>();
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        // A javascript: URL runs in the current page, which stays ready, so the queue is not
        // reset.
        if (url != null && !url.startsWith("javascript:")) resetReady();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url != null && !url.startsWith("javascript:")) resetReady();
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void reload() {
        resetReady();
        super.reload();
    }

    @Override
    public void destroy() {
        // The flag is set first so that bridge-thread dispatches and running posts see it. Pending
        // posts are dropped and the handlers cleared, so no OnReturnValue fires after destroy. The
        // queue is left in place, but dispatchStartupQueue returns early.
        isDestroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        synchronized (handlerMap) {
            handlerMap.clear();
        }
        super.destroy();
    }
}
