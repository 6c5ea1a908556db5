/*
 * Wraps a list of DeviceArrBin rows, one for each device.
 */
package com.LORRINOR.DTracker.bin;

import java.util.List;

public class GetDeviceListBin {
    public List<DeviceArrBin> DeviceArr;
}
