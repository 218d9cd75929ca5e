package com.taltanix.daijia.consumer.uyclient.maker;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.taltanix.daijia.consumer.uyclient.data.Driver;

import java.util.List;

/** Geometry of the drivers shown on the near-driver map. */
public class DriverOverlay {

    /** Metres in one degree of latitude. */
    private static final double METRES_PER_DEGREE = 111320.0;

    public DriverOverlay(Context context, BaiduMap baiduMap) {
    }

    /** Bounds holding the customer and every driver. */
    public static LatLngBounds getBounds(List<Driver> drivers, LatLng customer) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder().include(customer);
        for (Driver driver : drivers) {
            builder.include(new LatLng(driver.driverLat, driver.driverLng));
        }
        return builder.build();
    }

    /** {minLat, minLng, maxLat, maxLng} of the square reaching radiusMeters around the point. */
    public static double[] getAround(double lat, double lng, double radiusMeters) {
        double dLat = radiusMeters / METRES_PER_DEGREE;
        double dLng = dLat / Math.cos(Math.toRadians(lat));
        return new double[] { lat - dLat, lng - dLng, lat + dLat, lng + dLng };
    }
}
