/* Stand-in for the Baidu search SDK's PoiSearch (the SDK is not served): the places are the addresses the platform's
   android.location.Geocoder finds by the keyword (background thread), answered on the main looper. */
package com.baidu.mapapi.search.poi;

import android.app.ActivityThread;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            PoiResult result = new PoiResult();
            try {
                // Only the keyword reaches Geocoder; the option's location is ignored, so unlike
                // the SDK's nearby search the places found are not limited to the area around that
                // point.
                List<Address> found = new Geocoder(ActivityThread.currentApplication()).getFromLocationName(option.keyword, 10);
                for (Address a : found != null ? found : List.<Address>of()) {
                    PoiInfo poi = new PoiInfo();
                    poi.name = a.getFeatureName();
                    poi.address = a.getAddressLine(0);
                    poi.city = a.getLocality();
                    poi.location = new LatLng(a.getLatitude(), a.getLongitude());
                    result.pois.add(poi);
                }
            } catch (IOException e) {
                result.pois.clear();
            }
            result.error = result.pois.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
            main.post(() -> {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            });
        }).start();
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
