/*
 * Application entry point that hands itself to QuaveDorConfig.initApplication once the framework's
 * own onCreate has run.
 */
package com.xl.sdk;

import android.app.Application;

import com.xl.sdklibrary.QuaveDorConfig;

/**
 * <pre>
 *      desc   : 调用SDK进行初始化
 * </pre>
 */
public class MyApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        QuaveDorConfig.initApplication(this);
    }
}
