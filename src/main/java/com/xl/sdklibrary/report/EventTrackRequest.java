/*
 * Static helpers build a fresh parameter map for each tracking event and pass it to report. report
 * adds the event name and posts the map to ApiConfig.eventReport through EventApiManager, with
 * both callbacks null.
 */
package com.xl.sdklibrary.report;

import com.xl.sdklibrary.Manager.EventApiManager;
import com.xl.sdklibrary.config.ApiConfig;
import com.xl.sdklibrary.utils.LogUtils;

import java.util.HashMap;

/**
 * 埋点上报, 不关心结果, 不抛异常
 */
public class EventTrackRequest {

    private EventTrackRequest() {
    }

    /**
     * 登录页面展示
     *
     * @param loginType 一键登录 / 手机登录 / 账号登录 / 快速注册
     */
    public static void reportLoginShowEvent(String loginType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("login_type", loginType);
        report("login_show", params);
    }

    /**
     * 登录页面点击
     */
    public static void reportLoginPageClickEvent(String page, String button) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("button", button);
        report("login_click", params);
    }

    /**
     * 实名页面展示
     */
    public static void reportVerifyShowEvent() {
        // A new map on each call, because report writes the "event" key into the map it is given.
        report("verify_show", new HashMap<>());
    }

    /**
     * 实名页面点击(认证成功)
     */
    public static void reportVerifyPageClickEvent() {
        report("verify_click", new HashMap<>());
    }

    /**
     * The map is modified in place: an "event" key set by a caller would be overwritten. Any
     * Throwable from building or posting is caught and logged, so the calling UI code never sees a
     * failure.
     */
    private static void report(String event, HashMap<String, Object> params) {
        try {
            params.put("event", event);
            EventApiManager.getInstance().post(ApiConfig.eventReport, params, null, null);
        } catch (Throwable e) {
            LogUtils.e("report " + event + " error = " + e.getMessage());
        }
    }
}
