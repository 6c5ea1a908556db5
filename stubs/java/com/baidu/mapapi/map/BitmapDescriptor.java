/*
 * Stand-in for com.baidu.mapapi.map.BitmapDescriptor (map SDK): an icon, kept as the drawable
 * resource id it was made from. Own code written from this app's callers; no map is drawn.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
