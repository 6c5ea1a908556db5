/*
 * Stand-in for com.baidu.location.BDLocation (location SDK): one position fix, made from an
 * android.location.Location. Own code written from this app's callers. Coordinates are passed on
 * as Android gives them (WGS84); the coordinate type asked in LocationClientOption is not applied.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;

    public BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        radius = location.getAccuracy();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in meters. */
    public float getRadius() {
        return radius;
    }
}
