/*
 * Runs push messages against the seed server from start to finish. A notice in front leads to the
 * notices screen. An accepted order in front opens an order screen that loads that order's number
 * from the server. An arrival in the background posts a notification whose tap opens the order. A
 * second client id does not send a second device binding.
 */
package com.taltanix.daijia.consumer.uyclient.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.view.activity.ActiveMessageActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.CurrentOrderDetailActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.MainActivity;
import com.taltanix.daijia.host.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class PushReceiverTest extends AppTestCase {

    /**
     * Idling the main looper lets the receiver's posted dialog or notification work run before the
     * test looks.
     */
    private static void push(int action, String key, String value) {
        AppHost.push(action, key, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the open screen's dialog (after checking its message) and returns what it started. */
    private static Intent confirm(String message) {
        // The latest dialog is taken as the one this push raised. Its message must equal the
        // payload's description.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void noticeInFrontOpensTheNotices() {
        returningUser(PHONE, 1);
        // MainActivity is built so a screen is in front to host the dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        push(10001, "payload", "{\"type\":\"NEW_NOTICE\",\"title\":\"新通知\",\"description\":\"春节期间服务照常\"}");
        Intent started = confirm("春节期间服务照常");
        assertEquals(ActiveMessageActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("message", false));
    }

    @Test
    public void orderAcceptedInFrontOpensThatOrder() throws Exception {
        returningUser(PHONE, 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        push(10001, "payload", "{\"type\":\"ORDER_ACCEPT\",\"title\":\"接单\",\"description\":\"司机已接单\",\"data\":1008}");
        Intent started = confirm("司机已接单");
        // The detail screen is built from the started intent, so it receives order 1008. It fills
        // its number from the server in the background, hence the waitFor below.
        CurrentOrderDetailActivity detail = Robolectric.buildActivity(CurrentOrderDetailActivity.class, started)
                .setup().get();
        TextView number = detail.findViewById(R.id.current_order_numeber);
        waitFor(() -> number.getText().toString().equals("订单号：DJ1008"));
    }

    @Test
    public void arrivalInTheBackgroundNotifiesAndTheTapOpensThatOrder() throws Exception {
        returningUser(PHONE, 1);
        // Running in the background makes the app post a notification instead of a dialog.
        AppHost.setForeground(false);
        push(10001, "payload", "{\"type\":\"ARRIVE_PLACE\",\"title\":\"到达\",\"description\":\"司机已到达\",\"data\":1009}");
        Notification notification = shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The notification text is the app's own arrival text, not the payload's description.
        assertEquals("司机已到达预约地", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CurrentOrderDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1009L, started.getLongExtra("orderId", 0));
    }

    @Test
    public void clientIdIsBoundOnceWithTheSavedPhone() throws Exception {
        returningUser(PHONE, 1);
        // Action 10002 delivers a client id.
        push(10002, "clientid", "cid-1");
        // The bindDevice preference turns true once the first binding request has gone through.
        waitFor(() -> prefs().getBoolean("bindDevice", false));
        push(10002, "clientid", "cid-2");
        // After the second id, the sleep gives any second binding request time to appear in the
        // log.
        Thread.sleep(300);
        // Exactly one /bindDevice request is logged, although two ids arrived.
        long sent = ShadowLog.getLogs().stream().filter(l -> l.msg.contains("/bindDevice")).count();
        assertEquals(1, sent);
        // The single request carried the saved phone, device type 3 and the first id.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("phone=" + PHONE + ", deviceType=3, cid=cid-1")));
    }
}
