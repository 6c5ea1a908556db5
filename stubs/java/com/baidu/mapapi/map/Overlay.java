/*
 * Stand-in for com.baidu.mapapi.map.Overlay (map SDK): something added to a BaiduMap; remove()
 * takes it off the map's overlay list. Own code written from this app's callers; no map is drawn.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {

    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
