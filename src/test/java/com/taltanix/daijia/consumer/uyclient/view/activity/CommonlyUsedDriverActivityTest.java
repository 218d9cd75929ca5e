package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.data.Driver;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests the commonly used driver screen against the test server: its rows, opening a driver's
 * detail, deleting a driver, star icons and stopping a refresh that the server refuses. The
 * usualDrivers helpers sign in a returning user, build the activity and hand back its list once a
 * named row is shown. Each test then reads rows with rowWith and textOf and taps them. The
 * deletion test also checks that the request threads it started have ended.
 */
public class CommonlyUsedDriverActivityTest extends AppTestCase {

    private XListView usualDrivers() throws InterruptedException {
        return usualDrivers("王建国");
    }

    /**
     * Rows arrive after the screen's request is answered, so the list is returned only once a row
     * with the given driver name exists. A test whose canned answer lacks the default name must
     * therefore pass a name it contains.
     */
    private XListView usualDrivers(String name) throws InterruptedException {
        returningUser(PHONE, 1);
        XListView list = Robolectric.buildActivity(CommonlyUsedDriverActivity.class).setup().get()
                .findViewById(R.id.comm_used_driver_list);
        waitFor(() -> rowWith(list, name) != null);
        return list;
    }

    /** The app's request threads (HttpSender's) still alive. */
    private static Set<Thread> requestThreads() {
        // Collects every live thread whose current stack has a frame in an inner or anonymous
        // class of HttpSender, matched through the ".HttpSender$" text of the joined stack.
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> Arrays.toString(e.getValue())
                .contains(".HttpSender$")).map(e -> e.getKey()).collect(Collectors.toSet());
    }

    @Test
    public void usualDriversAreListedOpenedAndDeleted() throws InterruptedException {
        // Snapshot taken before the screen opens, so the final wait only needs the threads started
        // by this test to be gone.
        Set<Thread> before = requestThreads();
        XListView list = usualDrivers();
        // Only the start is checked for the first row because its distance text follows "距离:" and
        // is not pinned here.
        assertTrue(textOf(rowWith(list, "王建国")).startsWith("王建国 (BJ1001) 空闲中 代驾:326次    驾龄:12    距离:"));
        assertTrue(textOf(rowWith(list, "赵海涛")).startsWith("赵海涛 (BJ1003) 忙碌中 代驾:512次    驾龄:15    距离:1.3公里"));
        rowWith(list, "赵海涛").performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Class name and driver id are joined into one string so a single assertion checks both
        // the target screen and the serialized driver with id 103.
        assertEquals(TheDriverDetailActivity.class.getName() + 103, detail.getComponent().getClassName()
                + ((Driver) detail.getSerializableExtra("driver")).driverId);

        rowWith(list, "王建国").findViewById(R.id.item_comm_driver_delete).performClick();
        // Deleting goes through the server, so the row is awaited rather than expected at once.
        waitFor(() -> rowWith(list, "王建国") == null);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // A neighbouring driver must survive the deletion, so only the tapped row is removed.
        assertNotNull(rowWith(list, "陈晓东"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the toast shown, the request threads end
        // Passes once every request thread still alive was already alive before the test.
        waitFor(() -> before.containsAll(requestThreads()));
    }

    @Test
    public void aRefusedListStopsTheRefreshing() throws Exception {
        serverAnswers(200, "{\"code\":1,\"message\":\"用户不存在\",\"data\":null}");
        returningUser(PHONE, 1);
        XListView list = Robolectric.buildActivity(CommonlyUsedDriverActivity.class).setup().get()
                .findViewById(R.id.comm_used_driver_list);
        // Position 0 of the adapter is the list header, and tapping it starts a refresh.
        View header = list.getAdapter().getView(0, null, list);
        header.performClick();
        // Advances the main looper clock two seconds so the refresh's delayed request is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The refusing answer must take the header out of its refreshing text, or it would stay
        // stuck.
        waitFor(() -> !textOf(header).equals("正在刷新... "));
    }

    /** Per star of the row: B bright, H half, - none. */
    private static String stars(View row) {
        // Builds one letter per star, in the order of the five star ids, so a 4.5 rating reads
        // "BBBBH".
        String s = "";
        for (int id : new int[] {R.id.item_comm_driver_star_01, R.id.item_comm_driver_star_02,
                R.id.item_comm_driver_star_03, R.id.item_comm_driver_star_04, R.id.item_comm_driver_star_05}) {
            Drawable star = ((ImageView) row.findViewById(id)).getDrawable();
            // An empty star has no drawable and maps to 0, which matches neither bright nor half
            // and gives "-".
            int res = star == null ? 0 : shadowOf(star).getCreatedFromResId();
            s += res == R.drawable.map_info_bright_star ? "B" : res == R.drawable.map_info_ban_star ? "H" : "-";
        }
        return s;
    }

    @Test
    public void starsShowWholeStarsAndAHalfStarFromHalfAPoint() throws InterruptedException {
        XListView list = usualDrivers();
        assertEquals("BBBBH", stars(rowWith(list, "王建国"))); // 4.5
        assertEquals("BBBBB", stars(rowWith(list, "赵海涛"))); // 5.0
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnDriversStars() throws Exception {
        // Two drivers are served: 甲 with 5.0 stars and 乙 with 2.0 stars.
        serverAnswers(200, "{\"code\":0,\"data\":[{\"driverId\":1,\"driverName\":\"甲\",\"driverStar\":5.0},"
                + "{\"driverId\":2,\"driverName\":\"乙\",\"driverStar\":2.0}]}");
        XListView list = usualDrivers("乙");
        // Adapter position 1 is 甲, just after the header, and its filled view is kept as a view to
        // recycle.
        View row = list.getAdapter().getView(1, null, list); // 甲
        // Rebinding that view for 乙 at position 2 must clear 甲's three extra bright stars and
        // leave "BB---".
        assertEquals("BB---", stars(list.getAdapter().getView(2, row, list)));
    }
}
