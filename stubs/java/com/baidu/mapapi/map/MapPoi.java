/*
 * Stand-in for com.baidu.mapapi.map.MapPoi (map SDK): a tapped point of interest, used here only
 * as a type in BaiduMap.OnMapClickListener. Own code written from this app's callers; no map is drawn.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
