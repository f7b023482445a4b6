/*
 * Holds the Application and its application context in a lazily created singleton. initApplication
 * stores both before running AppConfig.initApp, which reads them back through the getters.
 */
package com.xl.sdklibrary.Manager;

import android.app.Application;
import android.content.Context;

/**
 * 保存Application及全局Context
 */
public class AppCoreManger {

    /**
     * Both fields stay null until initApplication is called.
     */
    private Application mApplication = null;
    private Context mGlobalContext = null;

    private static volatile AppCoreManger instance;

    private AppCoreManger() {

    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static AppCoreManger getInstance() {
        if (instance == null) {
            synchronized (AppCoreManger.class) {
                if (instance == null) {
                    instance = new AppCoreManger();
                }
            }
        }
        return instance;
    }

    /**
     * 调度app关键初始化
     *
     * @param app 初始化入参
     */
    public void initApplication(Application app) {
        // Both fields must be set before AppConfig.initApp, since that code reads the global
        // context and application from here.
        mApplication = app;
        mGlobalContext = app.getApplicationContext();
        AppConfig.initApp();
    }

    /**
     * 取得Application对象
     *
     * @return application
     */
    public Application getApplication() {
        return mApplication;
    }

    public Context getGlobalContext() {
        return mGlobalContext;
    }

}
