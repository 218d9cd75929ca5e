/*
 * Drives CancelTheOrderActivity against the seed server. open() saves a logged-in user, starts the
 * screen for an order and may tap a reason row. submit() confirms, waits for the screen to finish
 * and reads the order's status and reason from the server. A cancelled order ends with status 5.
 * An order the server refuses keeps its status and leaves the screen open.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CancelTheOrderActivityTest extends AppTestCase {

    private Activity open(long orderId, int row) {
        returningUser(PHONE, 1);
        Activity activity = Robolectric.buildActivity(CancelTheOrderActivity.class,
                new Intent().putExtra("orderId", orderId)).setup().get();
        // A row of 0 means no tap, which leaves the default reason in place.
        if (row != 0) activity.findViewById(row).performClick();
        return activity;
    }

    /** Submits; the order's status and reason as the server then holds them. */
    private String submit(Activity activity, long orderId) throws InterruptedException {
        activity.findViewById(R.id.sure_cancle).performClick();
        // Only a successful cancel finishes the screen. A refused cancel would make this wait time
        // out.
        waitFor(activity::isFinishing);
        // The reason comes back in JSON-quoted form. A missing reason prints as null.
        return server.order(orderId).get("status") + " " + server.order(orderId).get("reason");
    }

    @Test
    public void aChosenReasonCancelsTheOrderAFinishedOneIsRefused() throws InterruptedException {
        assertEquals("5 \"司机要求取消\"", submit(open(1008, R.id.cancle_linearLayoutn_02), 1008));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Order 1001 is in status 3 in the seed, and the server refuses to cancel it.
        Activity refused = open(1001, R.id.cancle_linearLayoutn_01);
        refused.findViewById(R.id.sure_cancle).performClick();
        waitFor(() -> "订单当前状态不能取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing()); // the user is told and stays on the screen
        assertEquals("3 null", server.order(1001).get("status") + " " + server.order(1001).get("reason"));
    }

    @Test
    public void theReasonSentIsTheFirstRowUntilChosenThenTheLastRowOrTheTypedField() throws InterruptedException {
        // With no row tapped, the first row's reason is sent.
        assertEquals("5 \"等候司机时间太久\"", submit(open(1007, 0), 1007));

        Activity activity = open(1008, 0);
        EditText typed = activity.findViewById(R.id.cancle_order_text_04);
        typed.requestFocus();
        typed.setText("车坏了");
        // Tapping a row clears the typed text, so that row's reason is sent instead.
        activity.findViewById(R.id.cancle_linearLayoutn_03).performClick();
        assertEquals("", typed.getText().toString());
        assertEquals("5 \"我不需要代驾了\"", submit(activity, 1008));

        activity = open(1009, R.id.cancle_linearLayoutn_01);
        typed = activity.findViewById(R.id.cancle_order_text_04);
        typed.requestFocus();
        // With the typed field focused but empty, confirming shows a prompt instead of sending,
        // even though row 01 was chosen. Once text is typed, that text is sent.
        activity.findViewById(R.id.sure_cancle).performClick();
        assertEquals("请自定义输入或选择取消订单缘由",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        typed.setText("改天再约");
        assertEquals("5 \"改天再约\"", submit(activity, 1009));
    }
}
