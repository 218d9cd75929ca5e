package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.connector.JavaScriptBriage;

/** 在线充值页 */
@SuppressLint("SetJavaScriptEnabled")
public class RechargeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        WebView webView = (WebView) findViewById(R.id.recharge_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JavaScriptBriage(this), "android");
        webView.loadUrl(HttpSender.getTargetV3URL("recharge") + "?phone=" + getMyPreferences().getString("phone", ""));
    }

    public void backAction(View view) {
        finish();
    }
}
