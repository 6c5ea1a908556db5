/*
 * Stand-in for com.baidu.mapapi.map.Projection (map SDK): converts distances at the zoom level the
 * map had when BaiduMap.getProjection() was called. At zoom z one pixel covers
 * 156543.03392 / 2^z meters at the equator (256-pixel Web Mercator tiles). Own code written from this app's callers; no map is drawn.
 */
package com.baidu.mapapi.map;

public class Projection {

    private final float zoom;

    Projection(float zoom) {
        this.zoom = zoom;
    }

    public float metersToEquatorPixels(float meters) {
        return (float) (meters / (156543.03392 / Math.pow(2, zoom)));
    }
}
