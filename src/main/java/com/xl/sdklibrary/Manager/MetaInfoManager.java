/*
 * Holds configuration read from the host application's manifest meta-data: an app id, login and
 * pay keys, an exit flag and a restart type. The constructor sets defaults, initMetaInfo
 * overwrites them from the meta-data bundle, and the setters can change them afterwards.
 */
package com.xl.sdklibrary.Manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.xl.sdklibrary.enums.RestartGameType;
import com.xl.sdklibrary.utils.StringUtils;

public class MetaInfoManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance.
     */
    private static volatile MetaInfoManager metaInfoManager;

    private String appId;
    private String loginKey;
    private String payKey;
    private boolean exitGame;
    private int restartGameType;

    private MetaInfoManager() {
        appId = "";
        loginKey = "";
        payKey = "";
        exitGame = false;
        restartGameType = RestartGameType.restartLoginType.getType();
    }


    public static MetaInfoManager getInstance() {
        if (metaInfoManager == null) {
            synchronized (MetaInfoManager.class) {
                if (metaInfoManager == null) {
                    metaInfoManager = new MetaInfoManager();
                }
            }
        }
        return metaInfoManager;
    }

    /**
     * String values replace the defaults only when non-empty, so an absent key keeps the empty
     * string. The exit flag is true only for the integer 1, and restartGameType takes the manifest
     * value or the login restart type. If the application has no meta-data bundle, the first
     * getString throws, the exception is printed, and every field keeps its previous value.
     */
    public void initMetaInfo() {
        try {
            Context context = AppCoreManger.getInstance().getGlobalContext();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String appId = appInfo.metaData.getString("quavedor_appid");
            if (StringUtils.stringNotEmpty(appId)) {
                this.appId = appId;
            }
            String loginKey = appInfo.metaData.getString("quavedor_loginkey");
            if (StringUtils.stringNotEmpty(loginKey)) {
                this.loginKey = loginKey;
            }
            String payKey = appInfo.metaData.getString("quavedor_paykey");
            if (StringUtils.stringNotEmpty(payKey)) {
                this.payKey = payKey;
            }
            int exitGame = appInfo.metaData.getInt("quavedor_exit", 0);
            restartGameType = appInfo.metaData.getInt("quavedor_restart_game", RestartGameType.restartLoginType.getType());
            if (exitGame == 1) {
                this.exitGame = true;
            } else {
                this.exitGame = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public String getPayKey() {
        return payKey;
    }

    public void setPayKey(String payKey) {
        this.payKey = payKey;
    }

    public boolean isExitGame() {
        return exitGame;
    }

    public void setExitGame(boolean exitGame) {
        this.exitGame = exitGame;
    }

    public int getRestartGameType() {
        return restartGameType;
    }

    public void setRestartGameType(int restartGameType) {
        this.restartGameType = restartGameType;
    }
}
