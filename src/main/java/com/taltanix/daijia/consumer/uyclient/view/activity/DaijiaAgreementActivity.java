/*
 * Shows the driving-service agreement from the server's daijiaAgreement address in a WebView with
 * JavaScript on and JavaScriptBridge exposed as android; back simply finishes.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.connector.JavaScriptBridge;

/** 代驾协议页 */
@SuppressLint("SetJavaScriptEnabled")
public class DaijiaAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daijia_agreement);
        WebView webView = (WebView) findViewById(R.id.daijia_agreement_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is registered before loadUrl so scripts on the first page can already call
        // it.
        webView.addJavascriptInterface(new JavaScriptBridge(this), "android");
        webView.loadUrl(HttpSender.getTargetV3URL("daijiaAgreement"));
    }

    public void backAction(View view) {
        finish();
    }
}
