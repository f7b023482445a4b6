package com.github.gzuliyujiang.oaid;

import android.content.Context;

/**
 * 替身：代替 com.github.gzuliyujiang:oaid（Android_CN_OAID）库的 DeviceID，此处无法获得该库。
 * 真库向厂商的 OAID 服务（移动安全联盟 MSA 等）查询；这里的设备没有这类服务，
 * 所以如实报告：不支持 OAID，查询时回调 onOAIDGetError。
 */
public final class DeviceID {

    private DeviceID() {
    }

    /**
     * 本设备没有厂商 OAID 服务
     */
    public static boolean supportedOAID(Context context) {
        return false;
    }

    /**
     * 没有可查询的 OAID 服务，直接回调失败
     */
    public static void getOAID(Context context, IGetter getter) {
        if (getter != null) {
            getter.onOAIDGetError(new UnsupportedOperationException("OAID not supported on this device"));
        }
    }
}
