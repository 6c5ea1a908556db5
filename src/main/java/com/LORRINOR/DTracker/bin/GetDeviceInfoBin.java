package com.LORRINOR.DTracker.bin;

/**
 * The key here is spelled Serialnumber, but DeviceArrBin uses SerialNumber. Height and Weight are
 * Strings such as "160".
 */
public class GetDeviceInfoBin {

    /**
     * Serialnumber : 103001218021
     * PhoneNum : 00000000-0
     * NickName : C5
     * Height : 160
     * Weight : 50
     * Birthday : 2016-01-01
     * DeviceType : A1
     * ID : 759236
     */

    public String Serialnumber;
    public String PhoneNum;
    public String NickName;
    public String Height;
    public String Weight;
    public String Birthday;
    public String DeviceType;
    public String ID;
}
