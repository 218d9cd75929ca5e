/*
 * Checks that getAround with a 500 m radius yields a box that holds points 490 m away on either
 * axis and excludes points 510 m away. It also checks that getBounds spans both the drivers and
 * the extra point.
 */
package com.taltanix.daijia.consumer.uyclient.maker;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.model.*;
import com.google.gson.Gson;
import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.data.Driver;

import java.util.Arrays;

import org.junit.Test;

public class DriverOverlayTest extends AppTestCase {

    @Test
    public void aroundReachesTheRadiusAndBoundsHoldEveryone() {
        // metre is the angle subtended by one metre of arc on a sphere of radius 6371000 m, which
        // is about 8.99e-6 degrees.
        double lat = 39.915, lng = 116.404, metre = 180 / (Math.PI * 6371000); // in degrees
        double[] a = DriverOverlay.getAround(lat, lng, 500);
        for (int m : new int[] { 490, -490, 510, -510 }) {
            // An east offset is divided by cos(lat) because a degree of longitude shrinks with
            // latitude. At 39.915° the cosine is about 0.767, so 490 m east is about 0.00574°.
            double north = lat + m * metre, east = lng + m * metre / Math.cos(Math.toRadians(lat));
            // The assertions read a as {lower lat, lower lng, upper lat, upper lng}.
            assertEquals(Math.abs(m) < 500, north > a[0] && north < a[2] && lng > a[1] && lng < a[3]);
            assertEquals(Math.abs(m) < 500, lat > a[0] && lat < a[2] && east > a[1] && east < a[3]);
        }
        // The northeast corner takes the extra point's 39.93 and the driver's 116.41. The
        // southwest corner takes the driver's 39.91 and the extra point's 116.39.
        LatLngBounds b = DriverOverlay.getBounds(Arrays.asList(new Gson().fromJson(
                "[{driverLat:39.92,driverLng:116.41},{driverLat:39.91,driverLng:116.4}]", Driver[].class)), new LatLng(39.93, 116.39));
        assertEquals("39.93,116.41 39.91,116.39", b.northeast.latitude + "," + b.northeast.longitude + " "
                + b.southwest.latitude + "," + b.southwest.longitude);
    }
}
