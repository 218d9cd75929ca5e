/* Stand-in for the Baidu Map SDK's MapStatusUpdateFactory (the SDK is not served). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng, Float.NaN);
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(null, zoom);
    }

    /** Centres on the bounds; the zoom is the highest at which a 256-pixel tile (360° wide at zoom 0) spans them. */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        LatLng ne = bounds.northeast;
        LatLng sw = bounds.southwest;
        double span = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
        // Unlike the Baidu SDK, the view size is ignored.
        float zoom = span > 0 ? (float) Math.floor(Math.log(360 / span) / Math.log(2)) : 19f;
        return new MapStatusUpdate(new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2), zoom);
    }
}
