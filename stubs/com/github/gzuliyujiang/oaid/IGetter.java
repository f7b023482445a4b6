package com.github.gzuliyujiang.oaid;

/**
 * 替身：代替 com.github.gzuliyujiang:oaid（Android_CN_OAID）库的 IGetter 回调接口，此处无法获得该库。
 * 只保留 DeviceInfoManager 用到的两个回调。
 */
public interface IGetter {

    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
