/*
 * Holds process-wide mutable state in public static fields that any class can read or overwrite:
 * login and agreement flags, the current pay order id, and initialization and web-link data.
 */
package com.xl.sdklibrary.utils;

import com.xl.sdklibrary.vo.InitVo;
import com.xl.sdklibrary.vo.WebLinkVo;

public class ConstantUtils {

    /**
     * webview h5交互的
     */
    public static WebLinkVo webLinkVo;

    /**
     * 是否登录
     */
    public static boolean isLogin = false;

    /**
     * 是否勾选了协议
     */
    public static boolean protocolSelected = false;

    /**
     * 支付订单id
     */
    public static String payOrderId = "";

    /**
     * 盒子包名
     */
    public static String boxAppName = "com.xl.wehayoo";

    public static InitVo initVo;

    private ConstantUtils() {
    }
}
