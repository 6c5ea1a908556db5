/*
 * Stand-in for com.baidu.mapapi.map.BitmapDescriptorFactory (map SDK).
 * Own code written from this app's callers; no map is drawn.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
