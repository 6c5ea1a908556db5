/*
 * Stand-in for com.baidu.location.BDLocationListener (location SDK): receives the fixes of a
 * LocationClient on the main thread. Own code written from this app's callers; the stand-in
 * never calls onConnectHotSpotMessage.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String message, int code);
}
