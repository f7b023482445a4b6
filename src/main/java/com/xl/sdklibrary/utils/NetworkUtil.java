/*
 * Turns the device's active connection into a short label and guesses whether the app runs on an
 * emulator. Both public methods catch every exception, log it and fall back to UNKNOWN or false
 * instead of throwing. getNetworkState reads the connectivity service through the context held by
 * AppCoreManger, and for mobile links it passes the radio subtype to getMobileType. isEmulator
 * lowercases device strings from PhoneInfoManager and matches them against fixed markers. The only
 * shared state is the lazily built singleton, so callers go through getInstance.
 */
package com.xl.sdklibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.xl.sdklibrary.Manager.AppCoreManger;
import com.xl.sdklibrary.Manager.PhoneInfoManager;

/**
 * 网络类型与模拟器标识（公共参数 networkType / isEmulator）。
 * 两个方法都不抛异常：公共参数里一个异常会丢掉其后的全部字段。
 */
public class NetworkUtil {

    /**
     * volatile lets a thread that skips the lock in getInstance see a fully built instance, which
     * the double-checked locking below depends on.
     */
    private static volatile NetworkUtil networkUtil;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private NetworkUtil() {
    }

    public static NetworkUtil getInstance() {
        // The first check skips the lock once the instance exists; the second check, made under
        // the lock, stops two threads that both saw null from each building an instance.
        if (networkUtil == null) {
            synchronized (NetworkUtil.class) {
                if (networkUtil == null) {
                    networkUtil = new NetworkUtil();
                }
            }
        }
        return networkUtil;
    }

    /**
     * 当前连接类型：WIFI / 2G / 3G / 4G / 5G / MOBILE / ETHERNET / NONE，读取失败为 UNKNOWN
     */
    public String getNetworkState() {
        try {
            Context context = AppCoreManger.getInstance().getGlobalContext();
            // getSystemService may return null, so manager is checked before use rather than left
            // to the catch below.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // A null info means there is no default network, and a network that is not connected
            // is treated the same way.
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "WIFI";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ETHERNET";
                case ConnectivityManager.TYPE_MOBILE:
                    return getMobileType(info.getSubtype());
                // Other transports, such as Bluetooth or VPN, fall through to UNKNOWN, the same
                // label a failed read gives.
                default:
                    return "UNKNOWN";
            }
        } catch (Exception e) {
            // Only the message is logged; a failure here, such as a null global context, ends as
            // UNKNOWN instead of reaching the caller.
            LogUtils.e("error = " + e.getMessage());
            return "UNKNOWN";
        }
    }

    /**
     * Sorts a TelephonyManager subtype into a generation: NETWORK_TYPE_LTE gives 4G,
     * NETWORK_TYPE_HSPAP gives 3G, and any subtype not listed, such as NETWORK_TYPE_UNKNOWN, gives
     * MOBILE.
     */
    private String getMobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    /**
     * 按 Build 指纹、型号、厂商、产品名、序列号判断是否模拟器
     */
    public boolean isEmulator() {
        try {
            // Every field goes through lower, so a null value becomes empty and matches no marker
            // instead of throwing.
            PhoneInfoManager phone = PhoneInfoManager.getInstance();
            String fingerprint = lower(phone.getFingerpring());
            String model = lower(phone.getMODE());
            String manufacturer = lower(phone.getManufacturer());
            String product = lower(phone.getProduct());
            String serial = lower(phone.getSerial());
            // Any single marker is enough. A fingerprint starting with Generic lowercases to
            // generic and returns true, while a device whose five fields are all null returns
            // false.
            return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                    || fingerprint.contains("emulator") || fingerprint.contains("vbox")
                    || model.contains("google_sdk") || model.contains("emulator")
                    || model.contains("android sdk built for")
                    || manufacturer.contains("genymotion")
                    || product.contains("sdk") || product.contains("vbox") || product.contains("nox")
                    || serial.startsWith("emulator");
        } catch (Exception e) {
            LogUtils.e("error = " + e.getMessage());
            // A failure reports a real device, so the emulator flag errs toward false.
            return false;
        }
    }

    /**
     * Lowercases with the default locale and turns null into an empty string.
     */
    private String lower(String value) {
        return value == null ? "" : value.toLowerCase();
    }
}
