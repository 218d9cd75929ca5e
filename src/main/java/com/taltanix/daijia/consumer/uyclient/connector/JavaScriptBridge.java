/*
 * Exposes back() to JavaScript in a WebView; it finishes the Activity passed in and does nothing
 * when that Activity is null.
 */
package com.taltanix.daijia.consumer.uyclient.connector;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * JS对接
 */
public class JavaScriptBridge {

    private Activity activity;

    public JavaScriptBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void back() {
        if (activity != null) {
            activity.finish();
        }
    }

}
