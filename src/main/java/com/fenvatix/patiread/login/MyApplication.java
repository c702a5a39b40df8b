/*
 * Application subclass that publishes itself and its application context through static fields as
 * soon as the process starts.
 */
package com.fenvatix.patiread.login;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口：保存全局的 Application 和 Context，供 Setting、MyappInfo 等在没有页面时使用。
 */
public class MyApplication extends Application {

    public static Context context;
    private static MyApplication instance;

    public static MyApplication getApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both static fields stay null until this has run.
        instance = this;
        context = getApplicationContext();
    }
}
