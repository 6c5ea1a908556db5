/*
 * Plain data holder for a login reply's state, user ID and device count, with toString listing all
 * three for logging.
 */
package com.LORRINOR.DTracker.net.data;

public class LoginResult {
    public String state;
    public int userID;
    public int DeviceCount;

    @Override
    public String toString() {
        return "LoginResult{" +
                "state='" + state + '\'' +
                ", userID=" + userID +
                ", DeviceCount=" + DeviceCount +
                '}';
    }
}
