/*
 * Holds one recorded location point: its ID, device time, two coordinate pairs, data type, speed,
 * course and stop flag, all kept as strings for callers to parse.
 */
package com.LORRINOR.DTracker.bin;

public class GetDevicesHistoryArrBin {

    /**
     * LocationID : 72864
     * DeviceUTCTime : 2017-12-05 11:48:38
     * DataType : Y
     * Speed : 0.12
     * Course : -1.0
     * Stop : true
     */

    public String LocationID;
    public String DeviceUTCTime;
    public String Latitude;
    public String Longitude;
    public String DataType;
    public String Speed;
    public String Course;
    public String Stop;
    public String OLng;
    public String OLat;

}
