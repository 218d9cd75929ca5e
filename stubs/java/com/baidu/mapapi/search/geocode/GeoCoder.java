/* Stand-in for the Baidu search SDK's GeoCoder (the SDK is not served): reverse geocoding hands on to the platform's
   android.location.Geocoder on a background thread and answers on the main looper. */
package com.baidu.mapapi.search.geocode;

import android.app.ActivityThread;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ReverseGeoCodeResult result = new ReverseGeoCodeResult();
            result.location = option.location;
            List<Address> found;
            try {
                // Answers come from the platform Geocoder rather than Baidu's reverse-geocoding
                // service, and under the HostGeocoder shadow it finds only listed places within 5
                // km.
                found = new Geocoder(ActivityThread.currentApplication())
                        .getFromLocation(option.location.latitude, option.location.longitude, 1);
            } catch (IOException e) {
                found = null;
            }
            if (found == null || found.isEmpty()) {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            } else {
                Address a = found.get(0);
                result.error = SearchResult.ERRORNO.NO_ERROR;
                result.address = a.getAddressLine(0);
                result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
                result.addressDetail.city = a.getLocality();
                result.addressDetail.district = a.getSubLocality();
                result.addressDetail.street = a.getThoroughfare();
                result.addressDetail.streetNumber = a.getSubThoroughfare();
            }
            main.post(() -> {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            });
        }).start();
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
