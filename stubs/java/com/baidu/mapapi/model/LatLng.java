/*
 * Stand-in for com.baidu.mapapi.model.LatLng (map SDK): a point in degrees.
 * Own code written from this app's callers; no map is drawn.
 */
package com.baidu.mapapi.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LatLng(" + latitude + ", " + longitude + ")";
    }
}
