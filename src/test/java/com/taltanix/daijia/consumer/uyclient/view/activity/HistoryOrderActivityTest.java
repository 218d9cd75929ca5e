package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.server.UyServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.IntSupplier;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests the history order list, the history detail and rating a driver against the test server.
 * history() signs in and waits for the first page, and detail() taps a row and builds the detail
 * screen from the intent it started. The rating test submits through EvaluationDriverActivity and
 * then checks the order the server stored. The paging test restarts the server with extra seeded
 * orders to check what a return from another screen reloads.
 */
public class HistoryOrderActivityTest extends AppTestCase {

    private XListView history() throws InterruptedException {
        returningUser(PHONE, 1);
        XListView list = Robolectric.buildActivity(HistoryOrderActivity.class).setup().get()
                .findViewById(R.id.history_order_list);
        // DJ1001 is on the first page, so its row marks the list as loaded.
        waitFor(() -> rowWith(list, "DJ1001") != null);
        return list;
    }

    /** Taps the order's row and opens the detail screen it starts. */
    private Activity detail(XListView list, String number) {
        rowWith(list, number).performClick();
        // The row starts its screen through the application, so the intent is taken from the
        // application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(HistoryOrderDetailActivity.class, intent).setup().get();
    }

    @Test
    public void listShowsRatedOrNotTheDetailOffersRatingOnlyWhenUnrated() throws InterruptedException {
        XListView list = history();
        assertTrue(textOf(rowWith(list, "DJ1001")).endsWith("目的地：朝阳区望京SOHO 已评价 "));
        assertTrue(textOf(rowWith(list, "DJ1002")).endsWith("目的地：海淀区中关村大街1号 未评价 "));
        // An order already rated hides the button that would rate it again.
        assertEquals(View.GONE, detail(list, "DJ1001").findViewById(R.id.history_eva_btn).getVisibility());
        String shown = textOf(detail(list, "DJ1002").getWindow().getDecorView());
        // The (?s) flag lets .* run across line breaks, and the booked time is left open because
        // it comes from the seed data.
        assertTrue(shown, shown.matches("(?s).*订单号：  DJ1002 消费金额： 65.0 服务司机： 李志强 出发地： 西城区金融街15号 "
                + "目的地： 海淀区中关村大街1号 预约时间： .* 评价状态： 未评价 评价司机 .*"));
    }

    private void rate(Activity activity, int stars) {
        ((RatingBar) activity.findViewById(R.id.evaluation_rating)).setRating(stars);
        activity.findViewById(R.id.evaluation_submit).performClick();
    }

    @Test
    public void ratingNeedsAStarIsStoredAndOnlyOnce() throws InterruptedException {
        Activity detail = detail(history(), "DJ1002");
        detail.findViewById(R.id.history_eva_btn).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(EvaluationDriverActivity.class, intent).setup().get();
        rate(activity, 0);
        // Zero stars is refused with a dialog before anything is sent.
        assertEquals("请选择星级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) activity.findViewById(R.id.evaluation_content)).setText("司机很专业");
        rate(activity, 4);
        waitFor(activity::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        String order = server.order(1002).toString();
        // Both the comment text and the 4 star rating must be saved on the server's order, with
        // rated set to true.
        assertTrue(order, order.contains("\"rateContent\":\"司机很专业\"") && order.contains("\"rate\":4.0,\"rated\":true"));
        // A fresh history list must show the order as rated once it is reloaded.
        assertTrue(textOf(rowWith(history(), "DJ1002")).contains("已评价"));

        // Reusing the same intent submits a second rating for the already rated order.
        Activity again = Robolectric.buildActivity(EvaluationDriverActivity.class, intent).setup().get();
        rate(again, 1);
        waitFor(() -> "该订单已评价".equals(ShadowToast.getTextOfLatestToast()));
        // The refused second rating must leave the screen open.
        assertFalse(again.isFinishing());
    }

    @Test
    public void backFromADetailTheFirstPageIsShownAgainNotALaterPageTwice() throws Exception {
        // Reads the seed data the server starts from so extra orders can be added to it.
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/seed.json"))).getAsJsonObject();
        JsonArray orders = seed.getAsJsonArray("orders");
        for (int i = 0; i < 8; i++) { // 12 finished orders: two pages
            JsonObject order = orders.get(0).getAsJsonObject().deepCopy();
            // Each copy of the first order gets a new id from 2000 to 2007, so the ids stay
            // distinct.
            order.addProperty("id", 2000 + i);
            orders.add(order);
        }
        Path file = Files.createTempFile("seed", ".json");
        Files.writeString(file, seed.toString());
        server.stop();
        // Port 0 lets the server pick a free port, which is then passed to the client through the
        // system property.
        server = UyServer.start(0, file.toString());
        System.setProperty("uyclient.server", "http://127.0.0.1:" + server.getPort());
        returningUser(PHONE, 1);
        ActivityController<HistoryOrderActivity> screen = Robolectric.buildActivity(HistoryOrderActivity.class).setup();
        XListView list = screen.get().findViewById(R.id.history_order_list);
        // Counts data rows only, leaving out the header and footer views.
        IntSupplier rows = () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        waitFor(() -> rows.getAsInt() == 10);
        // With one header and 10 rows, position 11 is the footer that loads the next page.
        list.getAdapter().getView(11, null, list).performClick(); // load more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> rows.getAsInt() == 12);
        screen.pause().stop().restart().start().resume(); // back from a detail
        // After returning, the list must fall back to the first page's 10 rows instead of keeping
        // 12 or adding more.
        waitFor(() -> rows.getAsInt() == 10);
    }
}
