/*
 * Holds device identifiers in memory and persists each one through SpUtils, so each getter returns
 * the in-memory value first and the stored one second. The OAID arrives asynchronously from the
 * OAID library after setGlobalOaid. setAndroidId reads the Android ID from system settings,
 * getIMEI derives a UUID from build properties and the Android ID, and the caller supplies
 * xlDeviceId. Getters return whatever is stored, which can be empty if the matching set method has
 * not run.
 */
package com.xl.sdklibrary.Manager;

import android.os.Build;
import android.provider.Settings;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;
import com.xl.sdklibrary.utils.LogUtils;
import com.xl.sdklibrary.utils.SpUtils;
import com.xl.sdklibrary.utils.StringUtils;

import java.util.UUID;

/**
 * @apiNote 设备信息
 */
public class DeviceInfoManager {

    private static volatile DeviceInfoManager deviceInfoManager = null;

    private DeviceInfoManager() {
    }

    public static DeviceInfoManager getInstance() {
        if (deviceInfoManager == null) {
            synchronized (DeviceInfoManager.class) {
                if (deviceInfoManager == null) {
                    deviceInfoManager = new DeviceInfoManager();
                }
            }
        }
        return deviceInfoManager;
    }

    /************************************OAID************************************/

    private String imei = "";
    /**
     * Empty until set; holds "未知" after a failure in setGlobalOaid.
     */
    private String oaid = "";
    private String xlDeviceId = "";
    private String cacheAndroidId = "";


    /**
     * @apiNote 获取oaid
     */
    public void setGlobalOaid() {
        try {
            // Nothing happens when the device does not support OAID, and the field keeps its
            // value.
            if (DeviceID.supportedOAID(AppCoreManger.getInstance().getGlobalContext())) {
                DeviceID.getOAID(AppCoreManger.getInstance().getGlobalContext(), new IGetter() {
                    @Override
                    public void onOAIDGetComplete(String result) {
                        // A value already stored wins over the new result, and the result is saved
                        // only when nothing is stored, so the first OAID obtained stays fixed.
                        oaid = SpUtils.getString(SpUtils.KEY_CACHE_OAID);
                        if (StringUtils.stringIsEmpty(oaid)) {
                            oaid = result;
                            SpUtils.saveString(SpUtils.KEY_CACHE_OAID, result);
                        }
                    }

                    /**
                     * @apiNote 获取oaid失败
                     */
                    @Override
                    public void onOAIDGetError(Exception e) {
                        LogUtils.e("获取oaid失败 = " + e.toString());
                    }
                });
            }
        } catch (NoClassDefFoundError e) {
            // Reached when a class the OAID call needs cannot be loaded; an Error is not caught by
            // the Exception clause, hence the separate branch.
            LogUtils.e("error =" + e.getMessage());
            oaid = "未知";
        } catch (Exception e) {
            LogUtils.e("error =" + e.getMessage());
            oaid = "未知";
        }

    }


    /**
     * @apiNote 获取oaid值
     */
    public String getOAID() {
        if (!StringUtils.stringIsEmpty(oaid)) {
            return oaid;
        }
        // The stored value becomes the cached one even if empty, so an empty result is looked up
        // again on the next call.
        oaid = SpUtils.getString(SpUtils.KEY_CACHE_OAID);
        return oaid;
    }


    /**
     * @apiNote 获取AndroidId
     */
    public void setAndroidId() {
        // The stored ID takes priority; the system value is read and saved only when nothing is
        // stored.
        cacheAndroidId = SpUtils.getString(SpUtils.KEY_CACHE_ANDROID_ID);
        if (StringUtils.stringIsEmpty(cacheAndroidId)) {
            cacheAndroidId = Settings.Secure.getString(AppCoreManger.getInstance().getGlobalContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            SpUtils.saveString(SpUtils.KEY_CACHE_ANDROID_ID, cacheAndroidId);
        }
    }


    /**
     * @apiNote 获取AndroidId
     */
    public String getAndroidId() {
        if (!StringUtils.stringIsEmpty(cacheAndroidId)) {
            return cacheAndroidId;
        }
        cacheAndroidId = SpUtils.getString(SpUtils.KEY_CACHE_ANDROID_ID);
        return cacheAndroidId;

    }


    /************************************IMEI************************************/

    /**
     * @apiNote 获取IMEI
     */
    public String getIMEI() {
        // The result is not read from the telephony service; it is a UUID generated once and kept
        // under KEY_UUID.
        if (!StringUtils.stringIsEmpty(imei)) {
            return imei;
        }
        // 先拿 cache IMEI
        String cacheUUID = SpUtils.getString(SpUtils.KEY_UUID);
        // 没有则开始拼接
        if (StringUtils.stringIsEmpty(cacheUUID)) {
            // The string built next is "35" followed by one digit per build field, that field's
            // length mod 10, 15 characters in all; for example a MODEL of length 7 gives the digit
            // 7.
            String androidId = getAndroidId();
            //13 位
            String m_szDevIDShort =
                    "35" +
                            (PhoneInfoManager.getInstance().getBoard().length() % 10) + (PhoneInfoManager.getInstance().getBrand().length() % 10) +
                            (Build.CPU_ABI.length() % 10) + (PhoneInfoManager.getInstance().getDevice().length() % 10) +
                            (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                            (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                            (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                            (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                            (Build.USER.length() % 10); //13 位

            String serial;
            // Without an Android ID the fixed text "PsuedoID" is hashed instead, so such devices
            // differ only by the build digits.
            if (StringUtils.stringIsEmpty(androidId)) {
                serial = "PsuedoID";
            } else {
                serial = androidId;
            }

            // 使用硬件信息拼凑出来的号码与 AndroidId 生成 UUID
            cacheUUID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();

            // 保存到 cache
            SpUtils.saveString(SpUtils.KEY_UUID, cacheUUID);
        }


        // Each 32-bit hashCode is sign-extended into one 64-bit half of the UUID. The result is
        // cached in memory, so later calls skip SpUtils.
        imei = cacheUUID;
        return cacheUUID;
    }


    /************************************杂项************************************/

    /**
     * @apiNote 设置xlDeviceId
     */
    public void setXlDeviceId(String xlDeviceId) {
        // Empty input is ignored, so an existing ID is never cleared; the value is persisted
        // before the field is updated.
        if (!StringUtils.stringIsEmpty(xlDeviceId)) {
            SpUtils.saveString(SpUtils.XL_DEVICE_ID, xlDeviceId);
            this.xlDeviceId = xlDeviceId;
        }
    }

    /**
     * @apiNote 获取xlDeviceId
     */
    public String getXlDeviceId() {
        if (!StringUtils.stringIsEmpty(xlDeviceId)) {
            return xlDeviceId;
        }
        xlDeviceId = SpUtils.getString(SpUtils.XL_DEVICE_ID);
        return xlDeviceId;
    }


}
