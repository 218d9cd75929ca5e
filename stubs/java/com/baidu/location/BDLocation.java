/* Stand-in for the Baidu location SDK's BDLocation (the SDK is not served): a position read from the platform's LocationManager. */
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private double latitude;
    private double longitude;
    private float radius;
    private float direction;

    /**
     * Only this package can build one, unlike the SDK class's public constructor. A null Location
     * leaves position, radius and direction at zero.
     */
    BDLocation(int locType, Location location) {
        this.locType = locType;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            radius = location.getAccuracy();
            direction = location.getBearing();
        }
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }
}
