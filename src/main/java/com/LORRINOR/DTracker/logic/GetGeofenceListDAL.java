/*
 * Lists the geofences of one device via GetGeofenceList and stores the raw reply. returnstate
 * parses it for the status and returnResult for a GetGeofenceListBin.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.bin.GetGeofenceListBin;
import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 获取围栏列表
 * 
 * @param DeviceID
 * 
 */
public class GetGeofenceListDAL {

	private String resultString = null;

	public String getGeofenceList(int DeviceID) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"GetGeofenceList");
		try {
			resultString = builder.setInt("DeviceID", DeviceID).get()
					.call("GetGeofenceListResult");
		} catch (Exception e) {
			// Exceptions become "NetworkError"; returnResult would then parse the older stored
			// reply or null.
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}

	public GetGeofenceListBin returnResult() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnGeofenceListResult(resultString);
	}
}
