/*
 * Describes one geofence by ID, name, type, three point strings, alarm type, radius, open flag and
 * address, all as strings. It is Serializable, so it can be written with Java object
 * serialization.
 */
package com.LORRINOR.DTracker.bin;

import java.io.Serializable;

public class GetGeofenceListArrBin implements Serializable {

    /**
     * GeofenceID : 1368
     * GeofenceName : 家
     * FenceType : 2
     * GooglePoint : 0,0
     * AlarmType : 0
     * Radius : 189
     * IsOpen : 1
     */

    public String GeofenceID;
    public String GeofenceName;
    public String FenceType;
    public String BaiduPoint;
    public String GooglePoint;
    public String OriginalPoint;
    public String AlarmType;
    public String Radius;
    public String IsOpen;
    public String Address;
}
