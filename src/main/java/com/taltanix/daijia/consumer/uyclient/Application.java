/*
 * getContext() returns null until the platform calls onCreate, because the static instance is
 * assigned only there.
 */
package com.taltanix.daijia.consumer.uyclient;

import android.content.Context;

/** The app's Application; keeps itself for getContext(). */
public class Application extends android.app.Application {

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
