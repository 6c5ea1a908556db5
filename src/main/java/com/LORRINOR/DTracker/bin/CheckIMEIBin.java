/*
 * Holds a phone number string and an int device ID as public fields.
 */
package com.LORRINOR.DTracker.bin;

public class CheckIMEIBin {

    /**
     * Phone : 00000000-0
     * DeviceID : 1326563
     */

    public String Phone;
    public int DeviceID;
}
