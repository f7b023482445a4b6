/*
 * Assembles the common device, app and account parameters sent with SDK requests, in two shapes: a
 * HashMap from getCommonMap and a JSONObject from getDevices. Both read the same sources: Android
 * Build fields, the device, phone and network manager singletons, and the stored user. Each also
 * stamps the current time in milliseconds. The lazily created singleton holds no state, so every
 * call builds a fresh collection. An exception from any source stops the filling, and the entries
 * added up to that point are still returned.
 */
package com.xl.sdklibrary.config;

import android.os.Build;

import com.xl.sdklibrary.Manager.AppCoreManger;
import com.xl.sdklibrary.Manager.DeviceInfoManager;
import com.xl.sdklibrary.Manager.PhoneInfoManager;
import com.xl.sdklibrary.utils.NetworkUtil;
import com.xl.sdklibrary.utils.UserInfoJsonUtils;
import com.xl.sdklibrary.vo.UserVo;

import java.util.HashMap;

import org.json.JSONObject;

public class CommentInfoConfig {

    /**
     * volatile so that the double-checked getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile CommentInfoConfig config;

    public static CommentInfoConfig getInstance(){
        if(config == null){
            synchronized (CommentInfoConfig.class){
                if(config == null){
                    config = new CommentInfoConfig();
                }
            }
        }
        return config;
    }

    private CommentInfoConfig(){
    }

    /**
     * 获取公共参数
     */
    public HashMap<String, Object> getCommonMap(){
        // Created before the try so that, if a later call throws, the keys already added are still
        // returned and the rest are simply absent.
        HashMap<String, Object> hashMap = new HashMap<>();
        // One timestamp, in milliseconds since the epoch, is taken up front and sent as "ctime".
        long ctime = System.currentTimeMillis();
        try {
            hashMap.put("os", "Android");
            hashMap.put("clientType", 1);
            hashMap.put("ctime", ctime);
            hashMap.put("android_id", DeviceInfoManager.getInstance().getAndroidId());
            // The version fields are fixed literals rather than values read from the package, and
            // "sdk_version" repeats the same string.
            hashMap.put("versionName", "v3.0.6");
            hashMap.put("app_version", 5);
            hashMap.put("versionCode", 5);
            hashMap.put("mac", "");

            hashMap.put("manufacturer", Build.MANUFACTURER);
            // Fetched here but only used further down, where a null value is handled.
            String ua = PhoneInfoManager.getInstance().getUa();
            hashMap.put("model", Build.MODEL);
            hashMap.put("os_version", Build.VERSION.RELEASE);

            hashMap.put("app_name", AppCoreManger.getInstance().getApplication().getPackageName());
            hashMap.put("networkType", NetworkUtil.getInstance().getNetworkState());
            hashMap.put("oaid", DeviceInfoManager.getInstance().getOAID());
            //guest_id
            String xl_device_id = DeviceInfoManager.getInstance().getXlDeviceId();
            // The same device id is sent under both "guestId" and "xl_device_id".
            hashMap.put("guestId", xl_device_id);
            //xl_device_id
            hashMap.put("xl_device_id", xl_device_id);
            //增加设备型号 和 手机品牌
            hashMap.put("device_model", PhoneInfoManager.getInstance().getMODE());
            hashMap.put("device_brand", PhoneInfoManager.getInstance().getBrand());
            //增加imei
            hashMap.put("imei", DeviceInfoManager.getInstance().getIMEI());
            hashMap.put("sdk_version", "v3.0.6");

            //增加 account_id account_name
            UserVo userVo = UserInfoJsonUtils.getInstance().getUserVo();
            // Before any user is stored, the account keys are left out entirely rather than sent
            // empty.
            if (null!=userVo){
                hashMap.put("account_id", userVo.getLogin_uid());
                hashMap.put("account_name", userVo.getUser_name());
            }
            //增加模拟器标识
            hashMap.put("isEmulator", NetworkUtil.getInstance().isEmulator()?1:0);

            // The top-level "ua" key is omitted when ua is null.
            if(null != ua){
                hashMap.put("ua", ua);
            }
            // "ext" is first set to a map and then replaced by the JSON text of {"ua": ua}, so the
            // value sent is that string. With a null ua, JSONObject.put removes the key, and the
            // string becomes "{}".
            HashMap<String, String> extMap = new HashMap<>();
            extMap.put("ua", ua);
            hashMap.put("ext", extMap);
            JSONObject extJson = new JSONObject();
            extJson.put("ua", ua);
            hashMap.put("ext", extJson.toString());


        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }
    /**
     * 获取公共参数
     */
    public JSONObject getDevices() {

        // Created outside the try so that partial JSON is returned on failure.
        JSONObject devicesJson = new JSONObject();
        long ctime = System.currentTimeMillis();
        try {
            // Unlike getCommonMap, "os" is sent here as the number 1, and the platform name goes
            // under "osA".
            devicesJson.put("os", 1);
            devicesJson.put("osA", "android");
            devicesJson.put("clientType", 1);


            devicesJson.put("ctime", ctime);
            devicesJson.put("android_id", DeviceInfoManager.getInstance().getAndroidId());
            devicesJson.put("versionName", "v3.0.6");
            devicesJson.put("app_version", 5);
            devicesJson.put("versionCode", 5);

            devicesJson.put("mac", "");

            devicesJson.put("manufacturer", Build.MANUFACTURER);

            String ua = PhoneInfoManager.getInstance().getUa();
            devicesJson.put("model", Build.MODEL);
            devicesJson.put("os_version", Build.VERSION.RELEASE);

            devicesJson.put("app_name", AppCoreManger.getInstance().getApplication().getPackageName());
            devicesJson.put("networkType", NetworkUtil.getInstance().getNetworkState());
            devicesJson.put("oaid", DeviceInfoManager.getInstance().getOAID());
            //guest_id
            String xl_device_id = DeviceInfoManager.getInstance().getXlDeviceId();
            devicesJson.put("guestId", xl_device_id);
            //xl_device_id
            devicesJson.put("xl_device_id", xl_device_id);
            //增加设备型号 和 手机品牌
            devicesJson.put("device_model", PhoneInfoManager.getInstance().getMODE());
            devicesJson.put("device_brand", PhoneInfoManager.getInstance().getBrand());
            //增加imei
            devicesJson.put("imei", DeviceInfoManager.getInstance().getIMEI());
            devicesJson.put("sdk_version", "v3.0.6");

            //增加 account_id account_name
            UserVo userVo = UserInfoJsonUtils.getInstance().getUserVo();
            if (null != userVo) {
                devicesJson.put("account_id", userVo.getLogin_uid());
                devicesJson.put("account_name", userVo.getUser_name());
            }
            //增加模拟器标识
            devicesJson.put("isEmulator", NetworkUtil.getInstance().isEmulator() ? 1 : 0);

            if (null != ua) {
                devicesJson.put("ua", ua);
            }
            HashMap<String, String> extHashMap = new HashMap<>();
            extHashMap.put("ua", ua);
            // As in getCommonMap, the map placed here is replaced two lines later by its string
            // form. "ext" ends as text such as {"ua":"…"}, or "{}" when ua is null.
            devicesJson.put("ext", extHashMap);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ua", ua);
            devicesJson.put("ext", jsonObject.toString());


        } catch (Exception e) {
            e.printStackTrace();
        }
        return devicesJson;
    }
}
