/*
 * No-argument callback that continues the flow once a device ID is obtained.
 */
package com.xl.sdklibrary.listener;

/**
 * 获取设备ID 成功后的回调
 */
public interface DeviceIdListener {
    void invokeNext();
}
