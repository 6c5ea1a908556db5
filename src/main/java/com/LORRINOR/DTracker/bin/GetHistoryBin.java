package com.LORRINOR.DTracker.bin;

/**
 * Has the same point fields as GetDevicesHistoryArrBin plus devices. The sample shows devices
 * holding one point's fields as a single String.
 */
public class GetHistoryBin {

    /**
     * LocationID : 336048
     * DeviceUTCTime : 2017-09-08 23:04:45
     * DataType : Y
     * Speed : 20.37
     * Course : -1.0
     * Stop : false
     * <p>
     * devices :  "LocationID": "79130",
     * "DeviceUTCTime": "2017-12-21 19:01:11",
     * "DataType": "Y",
     * "Speed": "0",
     * "Course": "-1",
     * "Stop": true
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
    public String devices;

}
