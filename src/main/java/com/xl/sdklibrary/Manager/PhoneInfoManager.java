/*
 * Hands out device identity strings from android.os.Build and a WebView user agent through one
 * lazily created shared instance. Each Build getter reads its field the first time it finds its
 * cached copy empty, and then keeps that copy for later calls. The user agent is built under a
 * lock, because a WebView can only be created on the main thread. Other threads, or a failure, get
 * the fixed text "android", which is then kept.
 */
package com.xl.sdklibrary.Manager;

import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.xl.sdklibrary.utils.StringUtils;

/**
 * 描述:
 * 手机信息管理者
 */
public class PhoneInfoManager {
    /**
     * volatile so that the double-checked creation in getInstance gives other threads a fully
     * built instance.
     */
    private static volatile PhoneInfoManager phoneInfoManager;

    /**
     * Cache fields start as empty strings. A value that StringUtils treats as empty makes its
     * getter read Build again, so a Build field that is itself empty is re-read on every call.
     */
    private String buildModel = "";
    private String buildBrand = "";
    private String buildBoard = "";
    private String buildFingerpring = "";
    private String buildSerial = "";
    private String buildManufacturer = "";
    private String buildProduct = "";
    private String buildDevice = "";
    /**
     * volatile because getUa reads it outside its lock before the locked re-check.
     */
    private volatile String ua = "";

    private PhoneInfoManager() {

    }

    public static PhoneInfoManager getInstance() {
        if (phoneInfoManager == null) {
            synchronized (PhoneInfoManager.class) {
                if (phoneInfoManager == null) {
                    phoneInfoManager = new PhoneInfoManager();
                }
            }
        }

        return phoneInfoManager;
    }

    // 获取设备型号 如 MI6
    public String getMODE() {
        if (StringUtils.stringIsEmpty(buildModel)) {
            buildModel = Build.MODEL;
        }
        return buildModel;
    }

    // 获取设备品牌 如 XIAOMI
    public String getBrand() {
        if (StringUtils.stringIsEmpty(buildBrand)) {
            buildBrand = Build.BRAND;
        }
        return buildBrand;
    }

    // 获取设备主板型号 如 msm8998
    public String getBoard() {
        if (StringUtils.stringIsEmpty(buildBoard)) {
            buildBoard = Build.BOARD;
        }
        return buildBoard;
    }

    public String getFingerpring() {
        if (StringUtils.stringIsEmpty(buildFingerpring)) {
            buildFingerpring = Build.FINGERPRINT;
        }
        return buildFingerpring;
    }

    public String getSerial() {
        if (StringUtils.stringIsEmpty(buildSerial)) {
            buildSerial = Build.SERIAL;
        }
        return buildSerial;
    }

    // 获取生产厂商 如 XIAOMI
    public String getManufacturer() {
        if (StringUtils.stringIsEmpty(buildManufacturer)) {
            buildManufacturer = Build.MANUFACTURER;
        }
        return buildManufacturer;
    }

    public String getProduct() {
        if (StringUtils.stringIsEmpty(buildProduct)) {
            buildProduct = Build.PRODUCT;
        }
        return buildProduct;
    }

    public String getDevice() {
        if (StringUtils.stringIsEmpty(buildDevice)) {
            buildDevice = Build.DEVICE;
        }
        return buildDevice;
    }

    public String getUa() {
        if (ua == null || StringUtils.stringIsEmpty(ua)) {
            synchronized (this) {
                if (ua == null || StringUtils.stringIsEmpty(ua)) {
                    try {
                        // A WebView may only be built on the main thread, hence the looper check.
                        // Off that thread, "android" is stored. Because that value is not empty,
                        // it stays cached, so a later main-thread call does not replace it with
                        // the real agent string.
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            ua = "android";
                        } else {
                            ua = (new WebView(AppCoreManger.getInstance().getGlobalContext())).getSettings().getUserAgentString();
                        }
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                        ua = "android";
                    }
                }
            }
        }
        return ua;
    }
}
