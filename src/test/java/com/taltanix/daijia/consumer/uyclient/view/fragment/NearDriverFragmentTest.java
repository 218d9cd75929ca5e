package com.taltanix.daijia.consumer.uyclient.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.data.AppTelsInfo;
import com.taltanix.daijia.consumer.uyclient.data.Driver;
import com.taltanix.daijia.consumer.uyclient.db.AppTelsInfoENtityManager;
import com.taltanix.daijia.consumer.uyclient.view.activity.AppointDestinationActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.LoginActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.MainActivity;
import com.taltanix.daijia.host.AppHost;

import java.util.List;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class NearDriverFragmentTest extends AppTestCase {

    private MainActivity main;

    private void start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private List<Marker> markers(double lat, double lng, double d) {
        BaiduMap map = ((MapView) main.findViewById(R.id.driver_map)).getMap();
        return map.getMarkersInBounds(new LatLngBounds.Builder().include(new LatLng(lat - d, lng - d))
                .include(new LatLng(lat + d, lng + d)).build());
    }

    private View row(int i) {
        XListView list = (XListView) main.findViewById(R.id.driver_list);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void tap(int id, int times) {
        for (int i = 0; i < times; i++) {
            main.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private float zoom() {
        return ((MapView) main.findViewById(R.id.driver_map)).getMap().getMapStatus().zoom;
    }

    @Test
    public void showsEachDriverAsAMarkerAndARowAndZoomsWithinTheMapLimits() throws Exception {
        returningUser(null, 0);
        start();
        waitFor(() -> markers(0, 0, 180).size() == 6);
        View row = row(1);
        assertEquals("王建国(BJ1001)空闲中", text(row, R.id.near_name) + text(row, R.id.near_number) + text(row, R.id.near_state));
        assertEquals("代驾:326次    驾龄:12    距离:407米", text(row, R.id.near_driver_message));
        ImageView fifth = (ImageView) row.findViewById(R.id.near_star_05);
        assertEquals(R.drawable.map_info_ban_star, shadowOf(fifth.getDrawable()).getCreatedFromResId());
        assertEquals("忙碌中", text(row(3), R.id.near_state));
        tap(R.id.zoom_in, 9);
        assertEquals(19f, zoom(), 0);
        tap(R.id.zoom_out, 17);
        assertEquals(3f, zoom(), 0);
    }

    @Test
    public void noDriverNoPositionOrNoAnswerOffersTheHotline() throws Exception {
        returningUser(null, 0);
        prefs().edit().putFloat("lat", 30.27f).putFloat("lng", 120.15f).commit();
        tel("北京市", 10, true, "400-600-1010");
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(dialog::isShowing);
        assertEquals("附近没有司机，是否拨打客服电话:\n400-600-1010", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("tel:400-600-1010", shadowOf(main).getNextStartedActivity().getDataString());

        shadowOf(main.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        tap(R.id.loc_refresh, 1);
        waitFor(dialog::isShowing);
        dialog.dismiss();

        AppHost.setLocation("39.915,116.404");
        System.setProperty("uyclient.server", "http://127.0.0.1:1");
        tap(R.id.loc_refresh, 1);
        waitFor(dialog::isShowing);
        assertEquals(0, markers(0, 0, 180).size());
    }

    @Test
    public void manualLocateAndRelocateQueryAtTheNewPoint() throws Exception {
        returningUser(null, 0);
        start();
        waitFor(() -> markers(0, 0, 180).size() == 6);
        tap(R.id.loc_by_hand, 1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AppointDestinationActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("lat", 39.9087).putExtra("lng", 116.4605).putExtra("address", "国贸大厦"));
        waitFor(() -> "刘明".equals(text(row(0), R.id.near_name)));
        assertEquals("当前位置：国贸大厦", text(main.getWindow().getDecorView(), R.id.near_map_address));
        assertEquals(39.9087f, prefs().getFloat("lat", 0), 1e-5);

        AppHost.setLocation("31.2304,121.4737");
        tap(R.id.loc_refresh, 1);
        waitFor(() -> "孙伟".equals(text(row(0), R.id.near_name)) && markers(0, 0, 180).size() == 2);
        assertEquals(31.2304f, prefs().getFloat("lat", 0), 1e-5);
    }

    @Test
    public void markerTapShowsTheFreeDriversAroundItOrOpensTheOneDriver() throws Exception {
        returningUser(null, 0);
        start();
        waitFor(() -> markers(0, 0, 180).size() == 6);
        NearDriverFragment fragment = (NearDriverFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        Marker zhou = markers(39.9155, 116.4062, 1e-5).get(0);
        fragment.onMarkerClick(zhou); // zoom 12: 5 km around it
        assertEquals(View.VISIBLE, main.findViewById(R.id.areadrivers).getVisibility());
        assertEquals(4, ((ViewPager) main.findViewById(R.id.areaViewpager)).getAdapter().getCount());
        tap(R.id.zoom_in, 3); // 500 m
        fragment.onMarkerClick(zhou);
        assertEquals(View.VISIBLE, main.findViewById(R.id.areadrivers1).getVisibility());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.areaViewpager1)).getAdapter().getCount());
        tap(R.id.zoom_in, 2); // 100 m
        fragment.onMarkerClick(zhou);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        prefs().edit().putBoolean("login", true).commit();
        fragment.onMarkerClick(zhou);
        assertEquals("周立", ((Driver) shadowOf(main).getNextStartedActivity().getSerializableExtra("driver")).driverName);
    }

    private static void tel(String city, long companyId, boolean main, String number) {
        AppTelsInfo tel = new AppTelsInfo();
        tel.city = city;
        tel.companyID = companyId;
        tel.isMain = main;
        tel.tel = number;
        new AppTelsInfoENtityManager(RuntimeEnvironment.getApplication()).create(tel);
    }

    private String hotline(boolean login, long companyId, String city) throws Exception {
        prefs().edit().putBoolean("login", login).putLong("companyID", companyId).putString("city", city).commit();
        start();
        return text(main.getWindow().getDecorView(), R.id.textphone);
    }

    @Test
    public void hotlineIsTheCompanyCityLineElseTheCityMainElseAnotherCityLineElseAnyMain() throws Exception {
        returningUser(PHONE, 1);
        tel("广州市", 3, false, "020-33333333");
        tel("北京市", 1, false, "010-65001111");
        tel("北京市", 10, true, "400-600-1010");
        tel("上海市", 20, true, "400-600-2020");
        assertEquals("010-65001111", hotline(true, 1, "北京市"));
        assertEquals("400-600-2020", hotline(true, 1, "上海市"));
        assertEquals("020-33333333", hotline(true, 1, "广州市"));
        assertEquals("400-600-1010", hotline(true, 3, "杭州市"));
        assertEquals("400-600-1010", hotline(false, 1, "北京市"));
        assertEquals("020-33333333", hotline(false, 0, "广州市"));
        assertEquals("400-600-1010", hotline(false, 0, "杭州市"));
    }
}
