package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests the recommend friends screen. It shows the share title, text and image saved from the app
 * settings, and reports a share to the server. MainActivity is opened first so the share settings
 * exist in the preferences before the screen reads them. shareTo taps the share button and picks a
 * platform by its position in the list dialog that appears.
 */
public class RecommendFriendsActivityTest extends AppTestCase {

    private static void shareTo(RecommendFriendsActivity activity, int platform) {
        activity.findViewById(R.id.share_friends).performClick();
        // The platform is given as a list position and is passed as both position and id of the
        // item click.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, platform, platform);
    }

    @Test
    public void showsTheSavedShareAndReportsASmsShare() throws InterruptedException {
        returningUser(PHONE, 1);
        Robolectric.buildActivity(MainActivity.class).setup(); // its settings tab saves getAppSetting's share
        // The settings are saved asynchronously, so the screen is built only once the title
        // exists.
        waitFor(() -> prefs().contains("shareTitle"));
        RecommendFriendsActivity activity = Robolectric.buildActivity(RecommendFriendsActivity.class).setup().get();
        assertEquals("优驾代驾 喝酒不开车，叫优驾代驾！新用户注册即送20元代驾券。", ((TextView) activity.findViewById(
                R.id.share_title)).getText() + " " + ((TextView) activity.findViewById(R.id.share_content)).getText());
        // The share image loads after the screen opens, so it is awaited separately.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.share_image)).getDrawable() != null);

        shareTo(activity, 6); // 短信
        // An SMS share starts an smsto: activity through the application and shows the success
        // toast.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("smsto: 分享成功.", sms.getDataString() + " " + ShadowToast.getTextOfLatestToast());
        // The share is reported to the server, which must store exactly one record with the SMS
        // platform.
        waitFor(() -> server.stored("shareSuccess").size() == 1);
        assertEquals("SMS", server.stored("shareSuccess").get(0).get("sharePlatform"));
        shareTo(activity, 2); // QQ needs a sign-in
        assertEquals("分享失败 没有授权", ShadowToast.getTextOfLatestToast());
    }
}
