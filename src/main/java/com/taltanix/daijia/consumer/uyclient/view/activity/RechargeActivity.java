/*
 * Opens the recharge page for the saved phone number in a WebView with JavaScript and
 * JavaScriptBridge, and keeps navigation inside only for the app server's own pages.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.connector.JavaScriptBridge;

/** 在线充值页 */
@SuppressLint("SetJavaScriptEnabled")
public class RechargeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        WebView webView = (WebView) findViewById(R.id.recharge_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只有本应用服务器的页面在带JS接口的页内打开，其他网址交给浏览器
                Uri page = Uri.parse(url), server = Uri.parse(HttpSender.getTargetV3URL(""));
                // A link whose scheme and host match the server address, the host compared
                // ignoring case, returns false so the WebView loads it itself with the bridge;
                // port and path are not compared.
                if (server.getScheme().equals(page.getScheme()) && server.getHost().equalsIgnoreCase(page.getHost())) {
                    return false;
                }
                try {
                    // Other addresses go to whichever app handles ACTION_VIEW; if none exists the
                    // exception is logged and the link is still consumed.
                    startActivity(new Intent(Intent.ACTION_VIEW, page));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.addJavascriptInterface(new JavaScriptBridge(this), "android");
        // The phone saved at login is passed as the phone query parameter, empty when none is
        // saved.
        webView.loadUrl(HttpSender.getTargetV3URL("recharge") + "?phone=" + getMyPreferences().getString("phone", ""));
    }

    public void backAction(View view) {
        finish();
    }
}
