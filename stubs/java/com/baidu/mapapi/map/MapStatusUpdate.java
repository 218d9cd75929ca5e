/* Stand-in for the Baidu Map SDK's MapStatusUpdate (the SDK is not served): a new centre and/or zoom (kept within 3–19). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final LatLng target;
    private final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(target != null ? target : status.target,
                Float.isNaN(zoom) ? status.zoom : Math.max(3f, Math.min(19f, zoom)));
    }
}
