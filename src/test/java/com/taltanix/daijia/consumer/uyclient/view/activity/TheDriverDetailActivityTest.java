/*
 * Opens the driver detail screen with a driver parsed from JSON. Booking a free driver must finish
 * the screen, start the current-order screen and leave an order on the test server holding that
 * driver, the user's phone and an address. Booking a busy driver only shows a toast.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.data.Driver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TheDriverDetailActivityTest extends AppTestCase {

    /**
     * Gson reads this JSON leniently, so unquoted names and single quotes parse. The resulting
     * Driver goes into the intent under the key driver.
     */
    private static TheDriverDetailActivity open(String driver) {
        Intent intent = new Intent().putExtra("driver", new Gson().fromJson(driver, Driver.class));
        return Robolectric.buildActivity(TheDriverDetailActivity.class, intent).setup().get();
    }

    @Test
    public void booksAFreeDriverAndIsRefusedABusyOne() throws Exception {
        returningUser(PHONE, 1);
        TheDriverDetailActivity detail = open("{driverId:101,driverName:'王建国',driverUserName:'BJ1001',driverStatus:0}");
        // Reading the text through the name view's parent yields the name, user name and status
        // together.
        assertEquals("王建国 (BJ1001) 空闲中 ", textOf((View) detail.findViewById(R.id.driver_detail_name).getParent()));
        detail.findViewById(R.id.driver_detail_book).performClick();
        waitFor(detail::isFinishing);
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(CurrentOrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // The held order is found by the intent's orderId extra. Its driver field is printed as
        // the raw JSON element, so a numeric 101 shows without quotes.
        JsonObject held = server.order(order.getLongExtra("orderId", 0));
        assertEquals("101 13800138000 东城区东长安街1号", held.get("driver") + " " + held.get("phone").getAsString() + " "
                + held.get("bookAddress").getAsString());

        // driverStatus 1 marks the driver busy, and booking must then end in the busy toast.
        open("{driverId:103,driverStatus:1}").findViewById(R.id.driver_detail_book).performClick();
        waitFor(() -> "该司机正忙，请选择其他司机".equals(ShadowToast.getTextOfLatestToast()));
    }
}
