/*
 * Wraps the list of recorded location points, one GetDevicesHistoryArrBin for each.
 */
package com.LORRINOR.DTracker.bin;

import java.util.List;

public class GetDevicesHistoryBin {
    public List<GetDevicesHistoryArrBin> devices;
}
