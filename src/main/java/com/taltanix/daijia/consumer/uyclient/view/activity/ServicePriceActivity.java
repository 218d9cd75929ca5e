/*
 * Shows the service price page in a WebView with JavaScript enabled and a JavaScriptBridge exposed
 * to its scripts as "android". The page address asks the server to list areas for the stored
 * company ID and location, both read from the app's preferences. The page reloads each time the
 * activity restarts, and the analytics page is started in onResume and ended in onPause.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.adapter.AppManager;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.connector.JavaScriptBridge;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
public class ServicePriceActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_price);
        AppManager.getAppManager().addActivity(this);

        webView = (WebView) findViewById(R.id.web_service_price);
        WebSettings webSettings = webView.getSettings();
        SharedPreferences preferences = getMyPreferences();
        // Coordinates are stored as floats and widened to double, with -1 when missing, so an
        // absent location sends longitude=-1.0&latitude=-1.0. A missing company gives companyId=0.
        double lat = preferences.getFloat("lat", -1);
        double lng = preferences.getFloat("lng", -1);
        long companyId = preferences.getLong("companyID", 0);
        webSettings.setJavaScriptEnabled(true);
        // Added before loadUrl so that the first page load already sees the bridge.
        webView.addJavascriptInterface(new JavaScriptBridge(this), "android");
        // The query is appended to the path; acKey is always sent empty, and companyId, longitude
        // and latitude come from the values read above.
        webView.loadUrl(HttpSender.getTargetV3URL("listAreas?acKey=&companyId=" + companyId + "&longitude=" + lng + "&latitude=" + lat));
    }

    public void backAction(View view) {
        finish();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The URL is not rebuilt here, so the reloaded page uses the company and location read in
        // onCreate.
        webView.reload(); // 返回本页时重新显示价格页
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ServicePriceScreen"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ServicePriceScreen");
        MobclickAgent.onPause(this);
    }
}
