/*
 * Sends the SDK's HTTP calls and turns each reply into a listener callback. Every public request
 * method builds its own field map and hands it to post. post adds the common fields and the app
 * id, then runs request on a background thread through execute. request sends a URL-encoded form
 * and returns the body text. post then reads the code, msg and data envelope and posts the outcome
 * to the main looper, where a 401 code first triggers the token-loss logout before the listener's
 * success or fail runs. Several calls also store their results in ConstantUtils or
 * DeviceInfoManager for later steps.
 */
package com.xl.sdklibrary.Manager;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.xl.sdklibrary.base.listener.NetListener;
import com.xl.sdklibrary.business.LogOutBusiness;
import com.xl.sdklibrary.config.ApiConfig;
import com.xl.sdklibrary.config.CommentInfoConfig;
import com.xl.sdklibrary.enums.SdkEventCode;
import com.xl.sdklibrary.listener.AutoPopupListener;
import com.xl.sdklibrary.listener.CheckAppVersionListener;
import com.xl.sdklibrary.listener.CheckUpdateListener;
import com.xl.sdklibrary.listener.DeviceIdListener;
import com.xl.sdklibrary.listener.ExitListener;
import com.xl.sdklibrary.listener.GiftListListener;
import com.xl.sdklibrary.listener.LoginListener;
import com.xl.sdklibrary.listener.NextInvokeListener;
import com.xl.sdklibrary.listener.PayOrderListener;
import com.xl.sdklibrary.listener.RealNameListener;
import com.xl.sdklibrary.listener.SdkEventListener;
import com.xl.sdklibrary.listener.SendVerifyListener;
import com.xl.sdklibrary.listener.UserInfoListener;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.GsonUtils;
import com.xl.sdklibrary.utils.LogUtils;
import com.xl.sdklibrary.utils.ToastUtils;
import com.xl.sdklibrary.utils.UserInfoJsonUtils;
import com.xl.sdklibrary.vo.AppVersionVo;
import com.xl.sdklibrary.vo.AutoDialogVo;
import com.xl.sdklibrary.vo.ExitVo;
import com.xl.sdklibrary.vo.FloatBubbleVo;
import com.xl.sdklibrary.vo.GiftVo;
import com.xl.sdklibrary.vo.GuestIdVo;
import com.xl.sdklibrary.vo.InitVo;
import com.xl.sdklibrary.vo.PayInfoVo;
import com.xl.sdklibrary.vo.PayOrderVo;
import com.xl.sdklibrary.vo.UpdateVo;
import com.xl.sdklibrary.vo.UserDetailVo;
import com.xl.sdklibrary.vo.UserVo;
import com.xl.sdklibrary.vo.WebLinkVo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * sdk 接口请求
 * 请求: POST 表单 (公共参数 + appid + 接口参数), 应答: {"code":0,"msg":"","data":...}
 * 请求在子线程执行, 回调都在主线程
 */
public class EventApiManager {

    /**
     * Single shared instance, volatile so that the double-checked creation in getInstance
     * publishes a fully built object to other threads.
     */
    private static volatile EventApiManager eventApiManager;
    /** token 失效 */
    private static final int TOKEN_LOSE_CODE = 401;
    /** 网络异常 */
    private static final int NET_ERROR_CODE = -1;
    /**
     * Message handed to fail for any local error (connection, non-200 status, unreadable JSON),
     * always paired with NET_ERROR_CODE.
     */
    private static final String NET_ERROR_MSG = "网络请求失败";

    /**
     * Posting to this handler is what moves each result from the worker thread onto the main
     * thread; being bound to the main looper, it can be created from whichever thread first calls
     * getInstance.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily under the instance lock in execute and then reused for all later requests; it
     * stays null while the per-request thread mode is on.
     */
    private ExecutorService mExecutor = null;

    private EventApiManager() {
    }

    public static EventApiManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (eventApiManager == null) {
            synchronized (EventApiManager.class) {
                if (eventApiManager == null) {
                    eventApiManager = new EventApiManager();
                }
            }
        }
        return eventApiManager;
    }

    /**
     * 获取设备id, 成功与否都继续
     */
    public void getDeviceId(DeviceIdListener listener) {
        // Sends only the common fields. A device id is stored only when data came back, so a reply
        // without data leaves any stored id untouched; the listener must not be null because every
        // path calls it.
        post(ApiConfig.getGuestId, new HashMap<>(), GuestIdVo.class, new NetListener<GuestIdVo>() {
            @Override
            public void success(GuestIdVo result, String msg) {
                if (result != null) {
                    DeviceInfoManager.getInstance().setXlDeviceId(result.getXl_device_id());
                }
                listener.invokeNext();
            }

            @Override
            public void fail(String msg, int code) {
                listener.invokeNext();
            }
        });
    }

    /**
     * 检测游戏更新
     */
    public void checkUpdateApp(CheckUpdateListener listener) {
        post(ApiConfig.checkApkVersion, new HashMap<>(), UpdateVo.class, new NetListener<UpdateVo>() {
            @Override
            public void success(UpdateVo result, String msg) {
                if (result != null) {
                    // A success reply that carries no data is handled the same way as a failed
                    // request.
                    listener.success(result);
                } else {
                    listener.failInvoke();
                }
            }

            @Override
            public void fail(String msg, int code) {
                listener.failInvoke();
            }
        });
    }

    /**
     * 初始化
     */
    public void init(SdkEventListener listener) {
        post(ApiConfig.init, new HashMap<>(), InitVo.class, new NetListener<InitVo>() {
            @Override
            public void success(InitVo result, String msg) {
                // A success with empty data still stores an empty InitVo, so code that reads
                // ConstantUtils.initVo after a successful init never finds null from this path; on
                // failure the field keeps its old value.
                ConstantUtils.initVo = result != null ? result : new InitVo();
                if (listener != null) {
                    listener.initSuccess(SdkEventCode.success.getCode(), msg);
                }
            }

            @Override
            public void fail(String msg, int code) {
                if (listener != null) {
                    listener.initFail(SdkEventCode.initFail.getCode(), msg);
                }
            }
        });
    }

    /**
     * 获取h5地址, 成功与否都继续
     */
    public void getWebUrl(NextInvokeListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // The token is added only when a user is logged in; otherwise the request goes out with
        // just the common fields.
        putUserToken(params);
        post(ApiConfig.webUrlLink, params, WebLinkVo.class, new NetListener<WebLinkVo>() {
            @Override
            public void success(WebLinkVo result, String msg) {
                if (result != null) {
                    // A link set stored earlier is kept when this reply has no data.
                    ConstantUtils.webLinkVo = result;
                }
                listener.invokeNext();
            }

            @Override
            public void fail(String msg, int code) {
                listener.invokeNext();
            }
        });
    }

    /**
     * 历史账号信息
     */
    public void getUserInfo(UserVo userVo, UserInfoListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // userVo must be non-null here; its token selects which saved account's details are
        // fetched.
        params.put("token", userVo.getToken());
        post(ApiConfig.userInfo, params, UserDetailVo.class, new NetListener<UserDetailVo>() {
            @Override
            public void success(UserDetailVo result, String msg) {
                if (result != null) {
                    listener.successInvoke(result);
                } else {
                    listener.failInvoke();
                }
            }

            @Override
            public void fail(String msg, int code) {
                listener.failInvoke();
            }
        });
    }

    /**
     * 历史账号(保存的token)登录
     */
    public void historyLogin(String token, LoginListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        login(ApiConfig.historyLogin, params, listener);
    }

    /**
     * 盒子应用授权登录
     */
    public void QuickLogin(String uid, LoginListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        login(ApiConfig.appQuickLogin, params, listener);
    }

    public void PhoneLogin(String phone, String code, LoginListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        login(ApiConfig.phoneLogin, params, listener);
    }

    public void AccountLogin(String userName, String password, LoginListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", userName);
        params.put("password", password);
        login(ApiConfig.accountLogin, params, listener);
    }

    public void registerAccount(String accountId, String password, String passwordAgain, LoginListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", accountId);
        params.put("password", password);
        params.put("password_again", passwordAgain);
        login(ApiConfig.registerAccount, params, listener);
    }

    /**
     * Shared by historyLogin, QuickLogin, PhoneLogin, AccountLogin and registerAccount, which
     * differ only in URL and fields. A null listener is allowed and makes the call
     * fire-and-forget. A success code without data becomes loginFail with the server's msg, and
     * every failure reports the loginFail event code rather than the server's code.
     */
    private void login(String url, HashMap<String, Object> params, LoginListener listener) {
        post(url, params, UserVo.class, new NetListener<UserVo>() {
            @Override
            public void success(UserVo result, String msg) {
                if (listener == null) {
                    return;
                }
                if (result != null) {
                    listener.loginSuccess(result, msg);
                } else {
                    listener.loginFail(SdkEventCode.loginFail.getCode(), msg);
                }
            }

            @Override
            public void fail(String msg, int code) {
                if (listener != null) {
                    listener.loginFail(SdkEventCode.loginFail.getCode(), msg);
                }
            }
        });
    }

    /**
     * 发送短信验证码 type 1 登录, 2 修改密码
     */
    public void sendPhoneLoginCode(int type, String phone, SendVerifyListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("phone", phone);
        // No type is passed, so data is never parsed and result is always null; only msg matters
        // on success, and the server's own code is forwarded on failure.
        post(ApiConfig.sendCode, params, null, new NetListener<Object>() {
            @Override
            public void success(Object result, String msg) {
                listener.sendSuccess(msg);
            }

            @Override
            public void fail(String msg, int code) {
                listener.sendFail(code, msg);
            }
        });
    }

    /**
     * 修改密码, 结果以toast提示
     */
    public void changeNewPassword(String phone, String code, String newPassword) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", newPassword);
        post(ApiConfig.changePassword, params, null, new NetListener<Object>() {
            @Override
            public void success(Object result, String msg) {
                // Both outcomes only show the server message, or the fixed network error text,
                // through the global context; no caller is notified.
                ToastUtils.showCustomToast(AppCoreManger.getInstance().getGlobalContext(), msg);
            }

            @Override
            public void fail(String msg, int code) {
                ToastUtils.showCustomToast(AppCoreManger.getInstance().getGlobalContext(), msg);
            }
        });
    }

    /**
     * 实名认证
     */
    public void realName(String name, String idCard, String token, RealNameListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("idcard", idCard);
        params.put("token", token);
        post(ApiConfig.verifyUser, params, null, new NetListener<Object>() {
            @Override
            public void success(Object result, String msg) {
                listener.realNameSuccess(SdkEventCode.success.getCode(), msg);
            }

            @Override
            public void fail(String msg, int code) {
                // The server's failure code is replaced by the realNameFail event code; only msg
                // keeps the server's detail.
                listener.realFail(SdkEventCode.realNameFail.getCode(), msg);
            }
        });
    }

    /**
     * 悬浮球气泡
     */
    public void getFloatRedPoint(String token) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        post(ApiConfig.redPointTips, params, FloatBubbleVo.class, new NetListener<FloatBubbleVo>() {
            @Override
            public void success(FloatBubbleVo result, String msg) {
                // Called even when data is null, so showBubbleTips receives null on a success
                // without data; failures produce no action.
                FloatViewManager.getInstance().showBubbleTips(result);
            }

            @Override
            public void fail(String msg, int code) {
            }
        });
    }

    /**
     * 登录后弹窗
     */
    public void getAutoDialog(String token, AutoPopupListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        post(ApiConfig.autoPopups, params, AutoDialogVo.class, new NetListener<AutoDialogVo>() {
            @Override
            public void success(AutoDialogVo result, String msg) {
                // result may be null on a success without data; the listener must be non-null, and
                // failures produce no callback at all.
                listener.showPopup(result);
            }

            @Override
            public void fail(String msg, int code) {
            }
        });
    }

    /**
     * 角色上报, data 已加密
     */
    public void updateRoleInfo(String data, String token, SdkEventListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // data is sent as given; the only encoding applied here is the form URL encoding in
        // request.
        params.put("data", data);
        params.put("token", token);
        post(ApiConfig.updateRole, params, null, new NetListener<Object>() {
            @Override
            public void success(Object result, String msg) {
                if (listener != null) {
                    listener.uploadRoleSuccess(SdkEventCode.success.getCode(), msg);
                }
            }

            @Override
            public void fail(String msg, int code) {
                if (listener != null) {
                    listener.uploadRoleFail(SdkEventCode.updateRoleFail.getCode(), msg);
                }
            }
        });
    }

    /**
     * 下单, 实付金额为0时直接成功, 否则打开支付页面
     */
    public void payOrder(PayInfoVo info, PayOrderListener listener) {
        UserVo userVo = UserInfoJsonUtils.getInstance().getUserVo();
        // When no user is logged in, the call fails at once on the calling thread with an empty
        // PayOrderVo and an empty message, and no request is sent.
        if (userVo == null) {
            listener.payFail(SdkEventCode.payFail.getCode(), new PayOrderVo(), "");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", userVo.getToken());
        params.put("cporderid", info.getCporderid());
        params.put("serverid", info.getServerid());
        params.put("charid", info.getCharid());
        params.put("extinfo", info.getExtinfo());
        params.put("money", info.getMoney());
        params.put("paycanal", info.getPaycanal());
        params.put("sdk", info.getSdk());
        params.put("goods_id", info.getGoods_id());
        params.put("goods_name", info.getGoods_name());
        post(ApiConfig.payOrder, params, PayOrderVo.class, new NetListener<PayOrderVo>() {
            @Override
            public void success(PayOrderVo result, String msg) {
                if (result == null) {
                    listener.payFail(SdkEventCode.payFail.getCode(), new PayOrderVo(), msg);
                    return;
                }
                // Stored before branching so that JsApi can later pass this order id to the page
                // and use it as the default order_id in payResult.
                ConstantUtils.payOrderId = result.getOid();
                // For example, a final money of 0.00 or -1 makes isZero true and completes the
                // order without a payment page. A value of 6.00, null, or text that is not a
                // number opens the pay web page instead.
                if (isZero(result.getFinal_money())) {
                    listener.paySuccess(result);
                } else {
                    listener.showPayWeb(result);
                }
            }

            @Override
            public void fail(String msg, int code) {
                listener.payFail(SdkEventCode.payFail.getCode(), new PayOrderVo(), msg);
            }
        });
    }

    /**
     * Returns true for zero and for negative amounts. A null or malformed amount makes the
     * BigDecimal constructor throw; that is caught and reported as not zero, so such orders go to
     * the payment page.
     */
    private boolean isZero(String money) {
        try {
            return new BigDecimal(money).signum() <= 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 我的礼包
     */
    public void getAllGift(String token, GiftListListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        // A TypeToken type rather than a Class sends post down its list-parsing branch instead of
        // the single-object one.
        Type type = new TypeToken<ArrayList<GiftVo>>() {
        }.getType();
        post(ApiConfig.myGift, params, type, new NetListener<ArrayList<GiftVo>>() {
            @Override
            public void success(ArrayList<GiftVo> result, String msg) {
                // A success without data becomes an empty list, so the listener never sees null;
                // failures pass the server msg and code through.
                listener.onSuccess(result != null ? result : new ArrayList<>());
            }

            @Override
            public void fail(String msg, int code) {
                listener.onFailure(msg, code);
            }
        });
    }

    /**
     * 盒子应用版本
     */
    public void getAppVersionPackage(CheckAppVersionListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // The package name queried is whatever ConstantUtils.boxAppName holds at call time.
        params.put("package", ConstantUtils.boxAppName);
        post(ApiConfig.appVersion, params, AppVersionVo.class, new NetListener<AppVersionVo>() {
            @Override
            public void success(AppVersionVo result, String msg) {
                // result may be null when the reply carried no data; only a failed request calls
                // failInvoke.
                listener.invokeNext(result);
            }

            @Override
            public void fail(String msg, int code) {
                listener.failInvoke();
            }
        });
    }

    /**
     * 退出弹窗活动, 失败时返回空列表
     */
    public void getExitActive(ExitListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        putUserToken(params);
        Type type = new TypeToken<ArrayList<ExitVo>>() {
        }.getType();
        post(ApiConfig.exitActive, params, type, new NetListener<ArrayList<ExitVo>>() {
            @Override
            public void success(ArrayList<ExitVo> result, String msg) {
                listener.exitList(result != null ? result : new ArrayList<>());
            }

            @Override
            public void fail(String msg, int code) {
                // Failure yields an empty list exactly like a successful empty reply, so the
                // listener receives the same callback in both cases.
                listener.exitList(new ArrayList<>());
            }
        });
    }

    /**
     * 心跳, 未登录不发送
     */
    public void heartbeat() {
        UserVo userVo = UserInfoJsonUtils.getInstance().getUserVo();
        if (userVo == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", userVo.getToken());
        // With a null listener the reply is dropped, except that a 401 code in post still triggers
        // the token-loss logout.
        post(ApiConfig.heartbeat, params, null, null);
    }

    /**
     * Leaves params unchanged when no user is logged in, so the request is sent without a token
     * field.
     */
    private void putUserToken(HashMap<String, Object> params) {
        UserVo userVo = UserInfoJsonUtils.getInstance().getUserVo();
        if (userVo != null) {
            params.put("token", userVo.getToken());
        }
    }

    /**
     * 发送请求: 公共参数在调用线程获取, 请求在子线程执行, 结果回到主线程
     *
     * @param fields 接口参数
     * @param type   data 解析的类型, null 不解析
     * @param listener 可为null
     */
    @SuppressWarnings("unchecked")
    public <T> void post(String url, HashMap<String, Object> fields, Type type, NetListener<T> listener) {
        HashMap<String, Object> params = CommentInfoConfig.getInstance().getCommonMap();
        params.put("appid", MetaInfoManager.getInstance().getAppId());
        // Added last, so any interface field with the same key as a common field or appid
        // overrides it.
        params.putAll(fields);
        execute(() -> {
            int code;
            String msg;
            T result = null;
            try {
                JsonObject reply = JsonParser.parseString(request(url, params)).getAsJsonObject();
                // A reply without code gets the network error code, so it ends in fail rather than
                // success.
                code = reply.has("code") ? reply.get("code").getAsInt() : NET_ERROR_CODE;
                // A missing or JSON-null msg becomes an empty string, so listeners never receive a
                // null msg from a parsed reply.
                msg = reply.has("msg") && !reply.get("msg").isJsonNull() ? reply.get("msg").getAsString() : "";
                JsonElement data = reply.get("data");
                // data is parsed only for the success code with a type given; for any other code
                // result stays null and the listener receives fail.
                if (code == SdkEventCode.success.getCode() && type != null && data != null && !data.isJsonNull()) {
                    // 列表用 TypeToken 的类型, 其他是 VO 的 Class
                    result = type instanceof Class ? GsonUtils.fromJson(data.toString(), (Class<T>) type)
                            : (T) GsonUtils.fromJsonToList(data.toString(), type);
                }
            } catch (Exception e) {
                // Any thrown error replaces the server's code and msg with the fixed network error
                // pair, even if the envelope had already been read. This covers connection
                // failures and timeouts, a non-200 status, a body that is not a JSON object, and a
                // data shape Gson cannot map.
                LogUtils.e("request " + url + " error = " + e.getMessage());
                code = NET_ERROR_CODE;
                msg = NET_ERROR_MSG;
            }
            // Copied into final locals because the main-thread lambda can only capture effectively
            // final values, and code, msg and result are assigned in several branches.
            final int fCode = code;
            final String fMsg = msg;
            final T fResult = result;
            mainHandler.post(() -> {
                // Checked before the null-listener return so token loss is handled even for
                // fire-and-forget calls such as heartbeat; a listener, if any, still receives fail
                // afterwards.
                if (fCode == TOKEN_LOSE_CODE) {
                    LogOutBusiness.getInstance().tokenLoseLogic();
                }
                if (listener == null) {
                    return;
                }
                if (fCode == SdkEventCode.success.getCode()) {
                    listener.success(fResult, fMsg);
                } else {
                    listener.fail(fMsg, fCode);
                }
            });
        });
    }

    private String request(String url, HashMap<String, Object> params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Builds key=value pairs joined by '&', with each key and value URL encoded as UTF-8; a
        // null value is sent as an empty string. Field order follows HashMap iteration and is not
        // fixed.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            Object value = entry.getValue();
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Connecting and reading each give up after 15000 ms, that is 15 seconds; the
            // resulting exception reaches the catch in post.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = connection.getOutputStream()) {
                os.write(body.toString().getBytes("UTF-8"));
            }
            // Any status other than 200 is thrown, so post reports it as a network error and no
            // error body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("http " + connection.getResponseCode());
            }
            try (InputStream is = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                // Reads 4096-byte chunks until end of stream and decodes the whole body as UTF-8
                // at once, so a multi-byte character split across two chunks is not broken.
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return out.toString("UTF-8");
            }
        } finally {
            // Runs after the body is returned or an exception is thrown, so every request releases
            // its connection.
            connection.disconnect();
        }
    }

    /**
     * SDK_NET_CUSTOM 1: 每个请求新建线程, 其他: 公用线程池
     */
    private void execute(Runnable runnable) {
        // The switch is read on every call, so the mode can change between requests; in
        // per-request mode no pool is ever created.
        if (AppConfig.getExecutorSwitch() == 1) {
            new Thread(runnable, "xl-sdk-net").start();
            return;
        }
        // Locks the instance so that concurrent first requests create only one pool.
        synchronized (this) {
            if (mExecutor == null) {
                // At most three requests run at the same time, and further ones wait in the pool's
                // queue; the daemon threads do not keep the JVM from exiting.
                mExecutor = Executors.newFixedThreadPool(3, r -> {
                    Thread thread = new Thread(r, "xl-sdk-net");
                    thread.setDaemon(true);
                    return thread;
                });
            }
        }
        mExecutor.execute(runnable);
    }
}
