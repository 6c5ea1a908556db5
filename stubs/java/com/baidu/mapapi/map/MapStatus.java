/*
 * Stand-in for com.baidu.mapapi.map.MapStatus (map SDK): the map's center and zoom level.
 * Own code written from this app's callers; no map is drawn.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
