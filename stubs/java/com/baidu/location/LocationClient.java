/* Stand-in for the Baidu location SDK's LocationClient (the SDK is not served): start() hands the platform's last known
   location (GPS, then network) to the listeners on the main looper as type 61 or 161, or type 62 when there is none. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) {
                return;
            }
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location gps = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            Location network = gps == null ? manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
            BDLocation location = gps != null ? new BDLocation(BDLocation.TypeGpsLocation, gps)
                    : network != null ? new BDLocation(BDLocation.TypeNetWorkLocation, network)
                    : new BDLocation(BDLocation.TypeCriteriaException, null);
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
