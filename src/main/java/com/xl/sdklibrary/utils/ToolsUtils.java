/*
 * Static helpers for the app. aesEcb and aesEcbDecode are an AES encode/decode pair that turn text
 * into a Base64 string and back. isStatusBarOnLeft checks the default display's rotation.
 * getCurrentApkVersion reads the installed package's version code. The last two get the
 * Application from AppCoreManger's singleton.
 */
package com.xl.sdklibrary.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.view.Surface;
import android.view.WindowManager;

import com.xl.sdklibrary.Manager.AppCoreManger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class ToolsUtils {
    private ToolsUtils() {
    }

    /**
     * Encrypts src with AES/ECB/PKCS5Padding, Base64-encodes the bytes without line breaks, then
     * replaces each "+" with "_". For example, a 5-byte input pads to one 16-byte block and gives
     * 24 characters, while a 16-byte input gets a full padding block: 32 bytes, or 44 characters.
     * Any exception, including a null src or a key the cipher rejects, leaves result as "", so ""
     * comes back.
     */
    public static String aesEcb(String src) {
        String result = "";
        String key = "YOUR_AES_KEY_16B";//密钥
        byte[] raw = key.getBytes();//秘钥字节数组
        SecretKey skey = new SecretKeySpec(raw, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skey);
            result = Base64.encodeToString(cipher.doFinal(src.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Standard Base64 never emits "_", so this swap can be undone exactly. aesEcbDecode
        // reverses it before decoding.
        return result.replace("+", "_");
    }

    /**
     * Inverse of aesEcb. The Base64 decode runs outside the try, so malformed Base64 or a null src
     * throws to the caller. Errors during decryption, such as bad padding, are caught and return
     * "".
     */
    public static String aesEcbDecode(String src) {
        byte[] decodeBase64 = Base64.decode(src.replace("_", "+"), Base64.NO_WRAP);
        String key = "YOUR_AES_KEY_16B";//密钥
        byte[] raw = key.getBytes();
        SecretKey skey = new SecretKeySpec(raw, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skey);
            // Uses the platform default charset, the same one getBytes used when encrypting.
            return new String(cipher.doFinal(decodeBase64));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns true only for Surface.ROTATION_90. Any other rotation, including ROTATION_270,
     * returns false, as does a missing window service.
     */
    public static boolean isStatusBarOnLeft() {
        WindowManager windowManager = (WindowManager) AppCoreManger.getInstance().getApplication().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return false;
        if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
            return true;
        }
        return false;
    }


    /**
     * From API 28, getLongVersionCode is used, which also carries the major version in its upper
     * 32 bits. Older devices widen the int versionCode. If the package lookup fails, the method
     * returns 0.
     */
    public static long getCurrentApkVersion() {
        long versionCode = 0;
        try {
            Application application = AppCoreManger.getInstance().getApplication();
            PackageInfo pInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = pInfo.getLongVersionCode();
            } else {
                versionCode = pInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
