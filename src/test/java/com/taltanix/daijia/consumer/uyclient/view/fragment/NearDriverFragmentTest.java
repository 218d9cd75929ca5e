/*
 * Exercises the near-driver tab of the main screen against the test server. Drivers appear as map
 * markers and list rows. A marker tap opens an area pager, a login prompt or the driver detail,
 * depending on zoom. List rows keep their photos and stars when views are reused. A new or missing
 * position queries again or offers the hotline, and the shown hotline is picked from stored lines
 * by login, company and city. The helpers read the map, markers in a box, the list's wrapped
 * adapter and pager page counts from the activity that start or hotline sets.
 */
package com.taltanix.daijia.consumer.uyclient.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.baidu.mapapi.map.*;
import com.baidu.mapapi.model.*;
import com.google.gson.Gson;
import com.taltanix.daijia.consumer.uyclient.*;
import com.taltanix.daijia.consumer.uyclient.data.*;
import com.taltanix.daijia.consumer.uyclient.db.AppTelsInfoEntityManager;
import com.taltanix.daijia.consumer.uyclient.view.activity.*;
import com.taltanix.daijia.host.AppHost;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class NearDriverFragmentTest extends AppTestCase {

    /**
     * Set by start or hotline. Every view helper below reads from it, so one of those must run
     * first.
     */
    private MainActivity main;

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private BaiduMap map() {
        return ((MapView) main.findViewById(R.id.driver_map)).getMap();
    }

    /**
     * Returns the markers in a square of half-side d degrees around the point. With d = 180 it
     * covers the whole map, while d = 1e-5 picks out the marker at one exact point.
     */
    private List<Marker> markers(double lat, double lng, double d) {
        return map().getMarkersInBounds(new LatLngBounds.Builder().include(new LatLng(lat - d, lng - d))
                .include(new LatLng(lat + d, lng + d)).build());
    }

    private boolean markersShown(int n) { // Volley hands images on 100 ms after the first
        // Moves the main looper's clock on so the delayed deliveries run, then counts every marker
        // on the map. waitFor repeats this until the count is n.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return markers(0, 0, 180).size() == n;
    }

    /**
     * Builds row i from the adapter that the header list wraps, so position 0 is the first driver
     * and not the header.
     */
    private View row(int i) {
        ListView list = (ListView) main.findViewById(R.id.driver_list);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    /**
     * Clicks the view the given number of times, then runs the main looper until idle so each
     * click has taken effect.
     */
    private void tap(int id, int times) {
        for (int i = 0; i < times; i++) {
            main.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int pager(int id) {
        return ((ViewPager) main.findViewById(id)).getAdapter().getCount();
    }

    @Test
    public void driversShowAsMarkersAndRowsAndTapsOpenOneOrItsNeighbours() throws Exception {
        returningUser(null, 0);
        start();
        waitFor(() -> markersShown(6));
        assertEquals("王建国 (BJ1001) 空闲中 代驾:326次    驾龄:12    距离:407米 ", textOf(row(1)));
        ImageView star5 = (ImageView) row(1).findViewById(R.id.near_star_05); // of 4.5
        // With a 4.5 rating the fifth star uses map_info_ban_star, which is checked through the
        // resource id the drawable was created from.
        assertEquals(R.drawable.map_info_ban_star, shadowOf(star5.getDrawable()).getCreatedFromResId());

        NearDriverFragment fragment = (NearDriverFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        // The one marker within 1e-5 degrees of this point belongs to 周立. This is confirmed when
        // the tap at the closest range opens his detail.
        Marker zhou = markers(39.9155, 116.4062, 1e-5).get(0);
        fragment.onMarkerClick(zhou); // zoom 12: 5 km around it
        // At that range the tap fills areaViewpager with four pages. After three zoom steps it
        // fills areaViewpager1 with two.
        assertEquals(4, pager(R.id.areaViewpager));
        tap(R.id.zoom_in, 3); // 500 m
        fragment.onMarkerClick(zhou);
        assertEquals(2, pager(R.id.areaViewpager1));
        tap(R.id.zoom_in, 2); // 100 m
        fragment.onMarkerClick(zhou);
        // At the closest range a tap opens the driver itself. Without the login preference, it
        // first sends the user to the login screen.
        assertEquals(".view.activity.LoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
        // commit writes synchronously, so the very next tap sees login set.
        prefs().edit().putBoolean("login", true).commit();
        fragment.onMarkerClick(zhou);
        // Now the started screen carries 周立's Driver in its driver extra.
        assertEquals("周立", ((Driver) shadowOf(main).getNextStartedActivity().getSerializableExtra("driver")).driverName);
        tap(R.id.zoom_in, 3);
        // Further zoom-in clicks must leave the level at exactly 19, compared with a delta of 0.
        assertEquals(19, map().getMapStatus().zoom, 0); // at most
    }

    @Test
    public void bindingARowLeavesTheOtherRowsPhotoAndItsOwnStarsRight() throws Exception {
        returningUser(null, 0);
        start();
        // Row 0 must show 周立 before the photo check starts.
        waitFor(() -> textOf(row(0)).startsWith("周立"));
        ImageView photo = (ImageView) row(1).findViewById(R.id.near_driver_photo);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable); // 王建国's head shown
        ListView list = (ListView) main.findViewById(R.id.driver_list);
        Adapter drivers = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View zhao = drivers.getView(3, null, list); // 5.0
        // Building a fresh row 3 (rated 5.0) must not recycle the bitmap still shown in row 1's
        // photo.
        assertFalse(((BitmapDrawable) photo.getDrawable()).getBitmap().isRecycled());
        // Reusing row 3's view for 周立 must clear the fifth star it had, since 4.0 earns none.
        assertNull(((ImageView) drivers.getView(0, zhao, list).findViewById(R.id.near_star_05)).getDrawable()); // 周立 4.0
    }

    /**
     * Returns the latest alert only if it is showing and its message starts with 附近没有司机, else
     * null. String.valueOf keeps a null message from throwing.
     */
    private static AlertDialog offer() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith("附近没有司机") ? d : null;
    }

    @Test
    public void newPointQueriesAgainAndNoDriverPositionOrAnswerOffersHotline() throws Exception {
        returningUser(null, 0);
        // No driver is found near this position, so the offer must come with the hotline the
        // splash saved.
        AppHost.setLocation("30.27,120.15");
        Robolectric.buildActivity(SplashActivity.class).setup(); // fetches the lines
        // shareURL is among the saved settings. Once it exists, the lines are stored before the
        // main screen asks.
        waitFor(() -> prefs().contains("shareURL"));
        start();
        waitFor(() -> offer() != null);
        assertEquals("附近没有司机，是否拨打客服电话:\n400-600-1010", shadowOf(offer()).getMessage());
        offer().dismiss();

        // Picks a point by hand. The result sent back for the started request carries the 国贸
        // coordinates, and the list must be refilled from that point.
        tap(R.id.loc_by_hand, 1);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("lat", 39.9087).putExtra("lng", 116.4605).putExtra("address", "国贸大厦"));
        waitFor(() -> textOf(row(0)).startsWith("刘明 (BJ1004) 忙碌中 ")); // nearest 国贸

        // With the last GPS position cleared, a refresh must lead to the offer again.
        shadowOf(main.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        tap(R.id.loc_refresh, 1);
        waitFor(() -> offer() != null);
        offer().dismiss();
        // Sets a new position while the server cannot be reached. The offer must still appear, and
        // the saved latitude must equal 31.2304f as a float.
        AppHost.setLocation("31.2304,121.4737");
        System.setProperty("uyclient.server", "http://127.0.0.1:1"); // no answer
        tap(R.id.loc_refresh, 1);
        waitFor(() -> offer() != null && prefs().getFloat("lat", 0) == 31.2304f);
    }

    /**
     * Stores login, company and city with commit, then builds the main screen only through create
     * and start, and returns the hotline text it shows.
     */
    private String hotline(boolean login, long companyId, String city) {
        prefs().edit().putBoolean("login", login).putLong("companyID", companyId).putString("city", city).commit();
        main = Robolectric.buildActivity(MainActivity.class).create().start().get(); // SetUpFragment fetches on resume
        return textOf(main.findViewById(R.id.textphone));
    }

    @Test
    public void hotlineIsTheCityCompanyLineElseCityMainElseCityLineElseAnyMain() {
        returningUser(PHONE, 1);
        prefs().edit().putFloat("lat", 0).putFloat("lng", 0).commit(); // no city from the geocoder
        // Each tel equals its company id, so the digits show which line was picked: 3 in 广州市, 1 in
        // 北京市, main 10 in 北京市, main 20 in 上海市.
        for (AppTelsInfo line : new Gson().fromJson("[{companyID:3,tel:3,city:'广州市'},{companyID:1,tel:1,city:'北京市'},"
                + "{companyID:10,tel:10,city:'北京市',isMain:true},{companyID:20,tel:20,city:'上海市',isMain:true}]",
                AppTelsInfo[].class)) {
            new AppTelsInfoEntityManager(RuntimeEnvironment.getApplication()).create(line);
        }
        assertEquals("1 20 3 10 ", hotline(true, 1, "北京市") + hotline(true, 1, "上海市") + hotline(true, 1, "广州市")
                + hotline(true, 3, "杭州市"));
        assertEquals("10 3 10 ", hotline(false, 1, "北京市") + hotline(false, 0, "广州市") + hotline(false, 0, "杭州市"));
    }
}
