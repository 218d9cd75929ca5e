/*
 * Fills the about screen from values saved in preferences under aboutImage, aboutWeb and aboutTel.
 * The image is fetched into the header view. The web address opens in a JavaScript-enabled WebView
 * that exposes JavaScriptBridge. The phone number is shown and dialled on tap. Each value defaults
 * to an empty string and is used only when not blank.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.connector.JavaScriptBridge;
import com.taltanix.daijia.consumer.uyclient.utils.StringUtils;
import com.taltanix.daijia.consumer.uyclient.utils.Utils;

import org.droidparts.net.image.ImageFetcher;

/** 关于我们：显示getAppSetting保存的about配置 */
@SuppressLint("SetJavaScriptEnabled")
public class AboutUsActivity extends BaseActivity {
    /**
     * Kept as a field so the click listener dials the same number that is shown.
     */
    private String tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        SharedPreferences sp = getMyPreferences();
        String image = sp.getString("aboutImage", "");
        String web = sp.getString("aboutWeb", "");
        tel = sp.getString("aboutTel", "");
        if (StringUtils.isNotBlank(image)) {
            new ImageFetcher(this).attachImage((ImageView) findViewById(R.id.about_image), image);
        }
        WebView webView = (WebView) findViewById(R.id.about_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge under the name android.
        webView.addJavascriptInterface(new JavaScriptBridge(this), "android");
        if (StringUtils.isNotBlank(web)) {
            webView.loadUrl(web);
        }
        TextView telTextView = (TextView) findViewById(R.id.about_tel);
        telTextView.setText(tel);
        telTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty saved number leaves the tap doing nothing.
                if (StringUtils.isNotBlank(tel)) {
                    Utils.call(AboutUsActivity.this, tel);
                }
            }
        });
    }

    public void backAction(View view) {
        finish();
    }
}
