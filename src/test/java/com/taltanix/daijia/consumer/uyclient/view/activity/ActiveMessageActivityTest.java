/*
 * Opens ActiveMessageActivity with and without the "message" extra and checks the title, the row
 * count and the first row loaded from the seed server. With the extra it shows notices; without
 * it, promotions.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActiveMessageActivityTest extends AppTestCase {

    /** Title, row count, first row. */
    private static String shown(Intent intent) throws InterruptedException {
        ActiveMessageActivity activity = Robolectric.buildActivity(ActiveMessageActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.active_message_list);
        // The adapter is set only after the server answers, so reading the list earlier would find
        // nothing.
        waitFor(() -> list.getAdapter() != null);
        // Each row item is a Map read by its "title" and "content" keys.
        java.util.Map<?, ?> first = (java.util.Map<?, ?>) list.getItemAtPosition(0);
        return ((TextView) activity.findViewById(R.id.active_message_title)).getText() + " " + list.getCount() + " "
                + first.get("title") + " " + first.get("content");
    }

    @Test
    public void listsNoticesOrPromotionsFromTheServer() throws InterruptedException {
        returningUser(PHONE, 1);
        // The seed holds three notices and two promotions.
        assertEquals("公告 3 客服中心 系统将于本周日凌晨2点至4点维护升级。", shown(new Intent().putExtra("message", true)));
        assertEquals("活动 2 新用户送20元 注册即送20元代驾券，首单立减。", shown(new Intent()));
    }
}
