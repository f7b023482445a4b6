/*
 * Builds the server endpoint strings for the SDK. Two base hosts are read from JVM system
 * properties, each with a built-in default. SDK_API joins the main host to the version "v3", and
 * every public constant except getGuestId appends a path to that result; getGuestId sits under the
 * DMP host instead. All constants are computed once, when the class initializes, so the properties
 * must be set before the class is first used.
 */
package com.xl.sdklibrary.config;

public class ApiConfig {

    private static final String VERSION="v3";

    private ApiConfig(){

    }

    /**
     * Joins host and version with no separator. With the default host, which ends in "/", this
     * gives host + "v3", and a path such as "/init" then yields host + "v3/init".
     */
    public static String SDK_API(){

        return MAIN_API()+getVersion();

    }

    /**
     * 接口访问主机
     *
     */
    private static String MAIN_API(){

            // Read on every call. SDK_API appends the version straight after this value, so the
            // value needs a trailing "/" as the default has.
            return System.getProperty("xl.sdk.api", "https://sdk.gameplatform.example/");

    }

    /* ============================================================ ↓ sdk相关专用接口 ↓ ================================================================ */

    /**
     * DMP数据接口
     *
     */
    public static String OCPCBASEURL() {
        return System.getProperty("xl.sdk.dmp", "https://dmp.gameplatform.example/");
    }

    public static String getVersion() {
        return VERSION;
    }


    /** 0. 初始化 */
    public static final String init = SDK_API() + "/init";

    /** 1. 检测游戏更新 */
    public static final String checkApkVersion = SDK_API() + "/gameUpdate";

    /** 2. 获取用户信息 */
    public static final String userInfo = SDK_API() + "/user/info";

    /** 3.1 快速登录 */
    public static final String historyLogin = SDK_API() + "/login/quick";

    /** 3.2 应用列表登录 */
    public static final String appQuickLogin = SDK_API() + "/login/app";

    /** 3.3 账号登录 */
    public static final String accountLogin = SDK_API() + "/login/account";

    /** 3.4 账号注册 */
    public static final String registerAccount = SDK_API() + "/reg";

    /** 3.5 手机号+短信验证码注册/登录 */
    public static final String phoneLogin = SDK_API() + "/login/mobile";

    /** 3.6 用户实名验证 */
    public static final String verifyUser = SDK_API() + "/idcardVerify";

    /** 3.7 手机号+短信验证码修改密码 */
    public static final String changePassword = SDK_API() + "/changePassword";
    /**
     * Built on the DMP host with no version segment and no leading slash, so it relies on that
     * host ending in "/".
     */
    public static final String getGuestId = OCPCBASEURL() + "sdk/new_device_id";

    /** 4 发送短信到手机 */
    public static final String sendCode = SDK_API() + "/smsCode";

    /** 5. 活动红点接口 */
    public static final String redPointTips = SDK_API() + "/autoBubble";

    /** 5. 通知接口 */
    public static final String autoPopups = SDK_API() + "/autoPopups";

    /** 6. 获取路径地址（协议类） */
    public static final String webUrlLink = SDK_API() + "/initUrl";

    /** 角色上报接口 */
    public static final String updateRole = SDK_API() + "/user/roleReport";

    /** 检测更新接口 */
    public static final String appVersion = SDK_API() + "/checkApp";
    /**
     *订单接口
     */
    public static final String payOrder = SDK_API() + "/pay/order";

    /**
     * 礼包-我的礼包列表
     */
    public static final String myGift = SDK_API() + "/welfare/gift/my";

    public static final String eventReport = SDK_API() + "/event";

    public static final String heartbeat = SDK_API() + "/logout";


    /**
     * 退出活动接口
     */
    public static final String exitActive = SDK_API() + "/logoutPopups";
}
