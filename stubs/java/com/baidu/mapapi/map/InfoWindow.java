/*
 * Stand-in for com.baidu.mapapi.map.InfoWindow (map SDK): a view shown at a point, lifted by
 * yOffset pixels. BaiduMap.showInfoWindow puts the view in the MapView. Own code written from this app's callers; no map is drawn.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    private final View view;
    private final LatLng position;
    private final int yOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }

    public View getView() {
        return view;
    }

    public LatLng getPosition() {
        return position;
    }

    public int getYOffset() {
        return yOffset;
    }
}
