/*
 * Holds a user ID and a device count as int fields.
 */
package com.LORRINOR.DTracker.bin;

public class LoginBin {

    /**
     * userID : 54190
     * DeviceCount : 4
     */

    public int userID;
    public int DeviceCount;
}
