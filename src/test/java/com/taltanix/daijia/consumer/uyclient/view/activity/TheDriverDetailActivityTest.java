package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.data.Driver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TheDriverDetailActivityTest extends AppTestCase {

    private static TheDriverDetailActivity open(long id, String name, int status) {
        Driver driver = new Driver();
        driver.driverId = id;
        driver.driverName = name;
        driver.driverUserName = "BJ" + (900 + id);
        driver.driverStar = 4.5;
        driver.driverStatus = status;
        driver.driverTimes = 326;
        driver.driverJialing = 12;
        driver.driverDistance = "407米";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TheDriverDetailActivity.class).putExtra("driver", driver);
        return Robolectric.buildActivity(TheDriverDetailActivity.class, intent).setup().get();
    }

    private static String text(TheDriverDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void booksAFreeDriverAndIsRefusedABusyOne() throws Exception {
        returningUser(PHONE, 1);
        TheDriverDetailActivity detail = open(101, "王建国", 0);
        assertEquals("王建国", text(detail, R.id.driver_detail_name));
        assertEquals("(BJ1001)", text(detail, R.id.driver_detail_number));
        assertEquals("代驾:326次    驾龄:12    距离:407米", text(detail, R.id.driver_detail_message));
        assertEquals("空闲中", text(detail, R.id.driver_detail_state));
        ImageView fifth = (ImageView) ((LinearLayout) detail.findViewById(R.id.driver_detail_stars)).getChildAt(4);
        assertEquals(R.drawable.map_info_ban_star, shadowOf(fifth.getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.driver_detail_book).performClick();
        waitFor(detail::isFinishing);
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(CurrentOrderDetailActivity.class.getName(), order.getComponent().getClassName());
        JsonObject held = server.order(order.getLongExtra("orderId", 0));
        assertEquals(101, held.get("driver").getAsLong());
        assertEquals(PHONE, held.get("phone").getAsString());
        assertEquals(1, held.get("status").getAsInt());
        assertEquals("东城区东长安街1号", held.get("bookAddress").getAsString());

        TheDriverDetailActivity busy = open(103, "赵海涛", 1);
        assertEquals("忙碌中", text(busy, R.id.driver_detail_state));
        busy.findViewById(R.id.driver_detail_book).performClick();
        waitFor(() -> "该司机正忙，请选择其他司机".equals(ShadowToast.getTextOfLatestToast()));
    }
}
