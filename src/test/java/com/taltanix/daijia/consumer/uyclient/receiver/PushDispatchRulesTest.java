/*
 * Sends payloads through AppHost.push with the app either in front or in the background, then
 * follows them as a user would. In front it confirms the new dialog; in the background it taps the
 * first notification. It then reads which activity was started. Notices and promotions are routed
 * by the saved agreement and login flags. Order messages start the order screen with their id, and
 * only when logged in.
 */
package com.taltanix.daijia.consumer.uyclient.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.view.activity.ActiveMessageActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.CurrentOrderDetailActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.InstructionsActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.LoginActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.ServiceAgreementActivity;
import com.taltanix.daijia.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Which screen a push message leads to, by its type and by agreement and log-in, in front and in the background. */
public class PushDispatchRulesTest extends AppTestCase {

    private static final String NOTICE = "{\"type\":\"NEW_NOTICE\",\"title\":\"t\",\"description\":\"d\"}";
    private static final String PROMOTION = "{\"type\":\"NEW_ACTIVITY\",\"title\":\"t\",\"description\":\"d\"}";

    /**
     * Before each test a live InstructionsActivity is built, so there is a screen up while pushes
     * arrive.
     */
    @Before
    public void openAScreen() {
        Robolectric.buildActivity(InstructionsActivity.class).setup();
    }

    /** The screen the message opens: in front by confirming the dialog, else by tapping the notification. */
    private static Intent opened(String json, boolean front) throws Exception {
        // The foreground flag is set before the push, so it decides between a dialog and a
        // notification.
        AppHost.setForeground(front);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Clearing old notifications makes size() and get(0) refer only to this push.
        manager.cancelAll();
        ShadowNotificationManager notifications = shadowOf(manager);
        // The latest dialog is kept so that a different one after the push shows the push raised
        // it. With no new dialog or notification nothing is clicked, and the method returns
        // whatever was started, which may be null.
        Dialog before = ShadowDialog.getLatestDialog();
        AppHost.push(10001, "payload", json);
        shadowOf(Looper.getMainLooper()).idle();
        if (front && ShadowDialog.getLatestDialog() != before) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else if (!front && notifications.size() > 0) {
            notifications.getAllNotifications().get(0).contentIntent.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so starts from earlier calls do
        // not leak into the next one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void noticesAndPromotionsLeadByAgreementAndLogin() throws Exception {
        // Each row holds isAgreed, login and the expected screen. Without agreement the agreement
        // screen wins even over login.
        Object[][] states = { {false, false, ServiceAgreementActivity.class}, {true, false, LoginActivity.class},
                {true, true, ActiveMessageActivity.class} };
        for (Object[] state : states) {
            prefs().edit().putBoolean("isAgreed", (Boolean) state[0]).putBoolean("login", (Boolean) state[1]).commit();
            for (boolean front : new boolean[] {true, false}) {
                for (String json : new String[] {NOTICE, PROMOTION}) {
                    Intent intent = opened(json, front);
                    String where = json + " front=" + front + " " + state[0] + "/" + state[1];
                    assertEquals(where, ((Class<?>) state[2]).getName(), intent.getComponent().getClassName());
                    // The "message" extra is true only for a notice when logged in. That is how
                    // the notices screen tells notices from promotions.
                    assertEquals(where, state[1] == Boolean.TRUE && json == NOTICE, intent.getBooleanExtra("message", false));
                }
            }
        }
    }

    @Test
    public void orderMessagesOpenTheirOrderOnlyWhenLoggedIn() throws Exception {
        String[] types = {"ORDER_ACCEPT", "ARRIVE_PLACE"};
        for (boolean login : new boolean[] {false, true}) {
            // A null phone saves login as false and member id 0.
            returningUser(login ? PHONE : null, login ? 1 : 0);
            for (boolean front : new boolean[] {true, false}) {
                for (int i = 0; i < types.length; i++) {
                    // ORDER_ACCEPT carries order 1008 and ARRIVE_PLACE carries 1009. Both are
                    // expected back as the orderId extra.
                    Intent intent = opened("{\"type\":\"" + types[i] + "\",\"data\":" + (1008 + i) + "}", front);
                    if (!login) {
                        // When logged out, neither the dialog nor the notification starts
                        // anything.
                        assertNull(types[i] + " front=" + front, intent);
                    } else {
                        assertEquals(CurrentOrderDetailActivity.class.getName(), intent.getComponent().getClassName());
                        assertEquals(1008L + i, intent.getLongExtra("orderId", 0));
                    }
                }
            }
        }
    }
}
