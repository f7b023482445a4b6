/*
 * Stores and reads string and int values in a single private SharedPreferences file,
 * "sp_xl_table", opened from the global context on each call. Writes use apply, so they run
 * asynchronously, but a read right after a write in the same process still sees the new value from
 * the in-memory cache. Missing keys read as "" or 0.
 */
package com.xl.sdklibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.xl.sdklibrary.Manager.AppCoreManger;

public class SpUtils {
    private static final String SP_TABLE_NAME = "sp_xl_table";
    /**
     * 缓存键值对
     */
    public static String KEY_LOGIN_USER_INFO = "login_info";

    public static String KEY_UUID = "cache_uuid";

    public static String KEY_CACHE_OAID = "cache_oaid_key";

    public static String KEY_CACHE_ANDROID_ID = "cache_android_id";

    /**
     * 获取xl生成的设备号
     */
    public static String XL_DEVICE_ID = "Xl_device_id";

    public static String KEY_DOWNLOAD_LIST = "key_download_list";

    private static SharedPreferences getSharedPreferences() {
        Context context = AppCoreManger.getInstance().getGlobalContext();
        return context.getSharedPreferences(SP_TABLE_NAME, Context.MODE_PRIVATE);
    }

    private static Editor getEditor() {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences != null) {
            return preferences.edit();
        }
        return null;
    }

    /**
     * 存储String类型
     */
    public static void saveString(String key, String value) {
        Editor editor = getEditor();
        if (editor != null) {
            editor.putString(key, value);
            // apply writes to disk in the background and, unlike commit, does not report failure.
            editor.apply();
        }
    }

    /**
     * 获取String类型
     */
    public static String getString(String key) {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences != null) {
            // Because the default is "", a missing key and a stored empty string read the same.
            return preferences.getString(key, "");
        }
        return "";
    }

    /**
     * 存储Integer类型
     */
    public static void saveInt(String key, int value) {
        Editor editor = getEditor();
        if (editor != null) {
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * 获取Integer类型
     */
    public static int getInt(String key) {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences != null) {
            // Likewise, a missing key cannot be told apart from a stored 0.
            return preferences.getInt(key, 0);
        }
        return 0;
    }
}
