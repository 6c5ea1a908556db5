/*
 * Stand-in for com.baidu.mapapi.map.OverlayOptions (map SDK): the options BaiduMap.addOverlay
 * turns into an Overlay. Own code written from this app's callers; no map is drawn.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay newOverlay();
}
