/*
 * Keeps the application context in a static field and builds the image detector once, when the app
 * starts.
 */
package com.zenbevia.ai.wnxz;

import android.content.Context;

import me.pqpo.smartcropperlib.SmartCropper;

import base.BaseApplication;

public class MyApp extends BaseApplication {

    //我们新建一个全局的Context对象
    private static Context appContext;

    //返回ApplicationContext
    public static Context getAppContext() {
        // Null until onCreate has run.
        return MyApp.appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyApp.appContext = this;
        SmartCropper.buildImageDetector(this);
    }

}
