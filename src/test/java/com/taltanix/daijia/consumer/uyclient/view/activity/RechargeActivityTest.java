package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Tests the recharge screen, which loads the server's recharge page for the signed-in phone in a
 * WebView. The first test fetches that page directly and checks that an unpaid request leaves the
 * balance unchanged. The second test checks which links the WebView client keeps in the page and
 * which it hands to another app.
 */
public class RechargeActivityTest extends AppTestCase {

    @Test
    public void loadsTheRechargePageWhichAnswersUnpaid() throws Exception {
        returningUser(PHONE, 1);
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.recharge_web)).getLastLoadedUrl();
        // The URL must point at the running test server's port and carry the signed-in phone.
        assertTrue(url, url.endsWith(":" + server.getPort() + "/member/api/rest/v3/recharge?phone=" + PHONE));
        String page = fetch(url);
        assertTrue(page, page.contains("余额：268.50元") && page.contains("value=\"100\"") && page.contains("立即支付"));
        // The page's pay form adds amount and pay to the same URL, and with no payment done the
        // server answers unpaid.
        assertTrue(fetch(url + "&amount=100&pay=1").contains("支付未完成"));
        // The unpaid attempt must leave the balance as it was.
        assertTrue("balance unchanged", fetch(url).contains("余额：268.50元"));
    }

    @Test
    public void thePayFormStaysInThePageAndOtherSitesOpenInTheBrowser() {
        returningUser(PHONE, 1);
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.recharge_web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The pay form on the recharge page is not overridden, so the WebView keeps handling it.
        assertFalse(client.shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl() + "&amount=100&pay=1"));
        // Any other site is overridden and opened as a new activity carrying that URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/"));
        assertEquals("https://www.example.com/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
