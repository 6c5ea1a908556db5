/*
 * Stand-in for com.baidu.mapapi.map.MapStatusUpdate (map SDK): a change of center and/or zoom,
 * made by MapStatusUpdateFactory. Own code written from this app's callers; no map is drawn.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    /** null keeps the center. */
    private final LatLng target;
    /** NaN keeps the zoom. */
    private final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(target != null ? target : status.target, Float.isNaN(zoom) ? status.zoom : zoom);
    }
}
