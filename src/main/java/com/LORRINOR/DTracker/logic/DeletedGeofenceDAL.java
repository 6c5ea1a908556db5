/*
 * Removes one geofence by id through the DeletedGeofence service and stores the raw reply, which
 * returnstate then passes to ResolveData.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 删除围栏
 * 
 * @param GeofenceID
 * 
 */

public class DeletedGeofenceDAL {
	private String resultString = null;

	public String deletedGeofence(int GeofenceID) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"DeletedGeofence");
		try {
			resultString = builder.setInt("GeofenceID", GeofenceID).get()
					.call("DeletedGeofenceResult");
		} catch (Exception e) {
			// Exceptions become the "NetworkError" string; the field keeps its prior value.
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}
}
