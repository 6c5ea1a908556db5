/*
 * Wraps the list of geofences, one GetGeofenceListArrBin for each.
 */
package com.LORRINOR.DTracker.bin;

import java.util.List;

public class GetGeofenceListBin {
    public List<GetGeofenceListArrBin> geofences;
}
