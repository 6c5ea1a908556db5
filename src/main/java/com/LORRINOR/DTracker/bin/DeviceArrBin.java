/*
 * Carries one device's status row as public strings: ID, stop flag, two coordinate pairs
 * (Latitude/Longitude and OLat/OLng), data type, name, battery, mode, time, speed, course, address
 * and contact details. Every value, numbers included, is kept as text, so callers parse what they
 * need.
 */
package com.LORRINOR.DTracker.bin;

public class DeviceArrBin {

    /**
     * DeviceID : 1326891
     * IsStop : 0
     * DataType : Y
     * NickName : 蓝牙设备
     * Battery :
     * WorkeModel : 工作模式
     * DeviceUtcDate : 2017-12-21 19:01:11
     * isFirst : 1
     * Course : -1
     * Speed : 0
     */

    public String DeviceID;
    public String IsStop;
    public String Latitude;
    public String Longitude;
    public String DataType;
    public String NickName;
    public String Battery;
    public String WorkeModel;
    public String DeviceUtcDate;
    public String isFirst;
    public String Course;
    public String OLng;
    public String OLat;
    public String Address;
    public String Speed;


    public String CarNowStatus;
    public String SerialNumber;
    public String PhoneNum;
    public String DeviceType;
    public String LastCommunication;
}
