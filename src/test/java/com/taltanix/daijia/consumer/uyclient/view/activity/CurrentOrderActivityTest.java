package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.db.CurrentOrderEntityManager;

import java.text.SimpleDateFormat;
import java.time.Duration;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests the current order list and the current order detail screen against the test server.
 * Listing stores today's orders in the local database, shows one row per order and opens a detail
 * only for an order that has a driver. The detail tests check its text, the route markers on the
 * map, refresh, calling and cancelling. They also cover an answer missing address and times, and a
 * refresh whose answer fails. The time helper formats the server's own order timestamps so
 * expected texts match whatever times the seed data holds.
 */
public class CurrentOrderActivityTest extends AppTestCase {

    private String time(long order, String key) {
        // Formats the order's epoch millisecond field as HH:mm in the default time zone, the way
        // the expected texts show it.
        return new SimpleDateFormat("HH:mm").format(server.order(order).get(key).getAsLong());
    }

    @Test
    public void todaysOrdersAreStoredListedAndOpenWhenDriven() throws InterruptedException {
        returningUser(PHONE, 1);
        CurrentOrderActivity activity = Robolectric.buildActivity(CurrentOrderActivity.class).setup().get();
        XListView list = activity.findViewById(R.id.current_order_list);
        waitFor(() -> rowWith(list, "DJ1009") != null);
        // Orders 1007 to 1009 must all be written to the local database by the list load, so the
        // count is exactly 3.
        assertEquals(3, new CurrentOrderEntityManager(activity).findAll().stream()
                .filter(o -> o.orderID >= 1007 && o.orderID <= 1009).count());
        // DJ1007 has no driver yet, so its row opens with the waiting text instead of a driver's
        // name.
        assertTrue(textOf(rowWith(list, "DJ1007")).startsWith("司机：请等待司机接单"));
        assertEquals("司机：刘明 预约时间： " + time(1008, "booked") + " 订单号：DJ1008 预约地址：东城区东单北大街1号 ",
                textOf(rowWith(list, "DJ1008")));

        rowWith(list, "DJ1007").performClick();
        // Tapping the order without a driver must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        rowWith(list, "DJ1008").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CurrentOrderDetailActivity.class.getName() + 1008, detail.getComponent().getClassName()
                + detail.getLongExtra("orderId", 0));
    }

    /**
     * Opens the detail for the given order id and returns it once the order number text shows the
     * expected number, which marks the answer as bound.
     */
    private Activity detail(long orderId, String number) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(CurrentOrderDetailActivity.class,
                new Intent().putExtra("orderId", orderId)).setup().get();
        TextView shown = activity.findViewById(R.id.current_order_numeber);
        waitFor(() -> shown.getText().toString().equals("订单号：" + number));
        return activity;
    }

    @Test
    public void detailShowsOrderAndRouteRefreshesCallsCancels() throws InterruptedException {
        returningUser(PHONE, 1);
        Activity activity = detail(1009, "DJ1009");
        String shown = textOf(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("赵海涛 (BJ1003) 距离：1.29KM 呼叫司机 订单号：DJ1009 预约地址：东城区王府井大街138号 预约时间  "
                + time(1009, "booked") + " 司机接单  " + time(1009, "accepted") + " 司机就位  "
                + time(1009, "arrived") + " "));
        BaiduMap map = ((MapView) activity.findViewById(R.id.current_service_driver_map)).getMap();
        // The bounds span the driver's and the customer's points, so exactly two markers inside
        // them mean both route ends are drawn.
        LatLngBounds ends = new LatLngBounds.Builder().include(new LatLng(39.93, 116.42)).include(new LatLng(39.91, 116.4)).build();
        waitFor(() -> map.getMarkersInBounds(ends).size() == 2); // the route from the driver to the customer

        TextView number = activity.findViewById(R.id.current_order_numeber);
        // Clearing the number first means text reappearing can only come from the refresh's new
        // answer.
        number.setText("");
        activity.findViewById(R.id.current_order_refresh).performClick();
        waitFor(() -> number.getText().length() > 0);
        activity.findViewById(R.id.call_appoint_driver).performClick();
        // The call button must dial the driver's phone through a tel: URI.
        assertEquals("tel:13900001003", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.cancle_current_oreder).performClick();
        Intent cancel = shadowOf(activity).getNextStartedActivity();
        assertEquals(CancelTheOrderActivity.class.getName() + 1009, cancel.getComponent().getClassName()
                + cancel.getLongExtra("orderId", 0));

        // Order 1001 is already taken by a driver, so cancelling is refused with a toast and no
        // screen starts.
        Activity finished = detail(1001, "DJ1001");
        finished.findViewById(R.id.cancle_current_oreder).performClick();
        assertNull(shadowOf(finished).getNextStartedActivity());
        assertEquals("司机已接单，请耐心等候", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailOfAnOrderWithoutAddressAndTimesShowsThemEmpty() throws Exception {
        returningUser(PHONE, 1);
        // The canned answer has no address and no booked, accepted or arrived times, so those
        // fields must show empty instead of failing.
        serverAnswers(200, "{\"code\":0,\"data\":{\"orderId\":1008,\"orderStatus\":1,\"orderNumber\":\"DJ1008\","
                + "\"orderDriverName\":\"刘明\",\"orderDriverLat\":39.92,\"orderDriverLng\":116.41}}");
        String shown = textOf(detail(1008, "DJ1008").getWindow().getDecorView());
        assertTrue(shown, shown.contains("订单号：DJ1008 预约地址： 预约时间  司机接单  司机就位  "));
    }

    @Test
    public void aRefreshEmptiesTheListInStepAndOneThatFailsStopsWithAMessage() throws Exception {
        returningUser(PHONE, 1);
        XListView list = Robolectric.buildActivity(CurrentOrderActivity.class).setup().get()
                .findViewById(R.id.current_order_list);
        waitFor(() -> rowWith(list, "DJ1009") != null);
        // A null body makes every following request fail, so the refresh below ends with the
        // network error message.
        serverAnswers(200, null);
        // Position 0 is the pull header, which is a TextView whose text shows the refresh state.
        TextView header = (TextView) list.getAdapter().getView(0, null, list);
        header.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(list.getAdapter().getCount(), list.getCount()); // as ListView checks before laying out rows
        waitFor(() -> !header.getText().toString().equals("正在刷新..."));
        assertEquals("您的网络不稳定或无法连接", ShadowToast.getTextOfLatestToast());
        // After the failed refresh the earlier order is still found in the list.
        assertNotNull(rowWith(list, "DJ1009"));
    }
}
