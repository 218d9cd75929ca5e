/*
 * Shows the service agreement page in a WebView with JavaScriptBridge. The agree button records
 * consent and moves on to the main screen.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.connector.JavaScriptBridge;

/** 服务协议：同意后进入主界面 */
@SuppressLint("SetJavaScriptEnabled")
public class ServiceAgreementActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);
        WebView webView = (WebView) findViewById(R.id.agreement_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptBridge(this), "android");
        webView.loadUrl(HttpSender.getTargetV3URL("serviceAgreement"));
        findViewById(R.id.agreement_agree).setOnClickListener(this);
    }

    public void backAction(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        // isAgreed is the preference flag for consent, committed before MainActivity starts.
        editor.putBoolean("isAgreed", true);
        editor.commit();
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the agreement from the back stack, so pressing back on the main screen
        // does not return here.
        finish();
    }
}
