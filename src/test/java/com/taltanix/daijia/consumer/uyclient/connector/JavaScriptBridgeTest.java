/*
 * Opens each of three web screens, fetches the page its WebView was pointed at, and checks that
 * the page links to window.android.back(). It then calls back() on the object registered as
 * "android" and expects the activity to be finishing.
 */
package com.taltanix.daijia.consumer.uyclient.connector;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.view.activity.DaijiaAgreementActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.RechargeActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.ServicePriceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class JavaScriptBridgeTest extends AppTestCase {

    @Test
    public void serverPagesCloseTheirScreenThroughAndroidBack() throws Exception {
        returningUser(PHONE, 1);
        // Each entry pairs an activity class with the id of its WebView.
        Object[][] screens = {{RechargeActivity.class, R.id.recharge_web}, {ServicePriceActivity.class, R.id.web_service_price},
                {DaijiaAgreementActivity.class, R.id.daijia_agreement_web}};
        for (Object[] screen : screens) {
            Activity activity = Robolectric.buildActivity(((Class<?>) screen[0]).asSubclass(Activity.class)).setup().get();
            WebView web = (WebView) activity.findViewById((Integer) screen[1]);
            // The page is read over HTTP from the URL the WebView last loaded, so the check sees
            // what the server serves.
            String page = fetch(shadowOf(web).getLastLoadedUrl());
            assertTrue(page, page.contains("href=\"javascript:window.android.back()\""));
            ((JavaScriptBridge) shadowOf(web).getJavascriptInterface("android")).back();
            assertTrue(screen[0] + " closed", activity.isFinishing());
        }
    }
}
