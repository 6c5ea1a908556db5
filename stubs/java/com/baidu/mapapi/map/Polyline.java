/*
 * Stand-in for com.baidu.mapapi.map.Polyline (map SDK): a line through points, made by
 * BaiduMap.addOverlay(PolylineOptions). The points are copied when it is made, so later changes
 * to the caller's list do not move it. Own code written from this app's callers; no map is drawn.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Polyline extends Overlay {

    private final int width;
    private final int color;
    private final List<LatLng> points;

    Polyline(int width, int color, List<LatLng> points) {
        this.width = width;
        this.color = color;
        this.points = Collections.unmodifiableList(new ArrayList<>(points));
    }

    public int getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
