/*
 * Builds a CreateGeofence request from the caller's circle centre, radius, names and open flag. It
 * adds fixed values for the fields the caller does not pass and stores the raw reply for
 * returnstate to parse.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 创建圆形电子围栏
 * 
 * @param GeofenceID
 * @param DeviceID
 * @param PointLat
 * @param PointLng
 * @param GeofenceName
 * @param Radius
 * @param Address
 * @param AlarmType
 * @param CreatedUser
 * @param MapType
 * @param GeofenType
 * @param IsOpen
 * 
 */
public class CreateGeofenceDAL {

	private String resultString = null;

	public String CreateGeofence(int GeofenceID, int DeviceID, String PointLat,
			String PointLng, String GeofenceName, int Radius, String Address,
			int CreatedUser, String IsOpen) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"CreateGeofence");
		try {
			// AlarmType is fixed at 3, MapType at "baidu" and GeofenType at 1, so callers cannot
			// choose them. Coordinates go out as the strings given.
			resultString = builder.setInt("GeofenceID", GeofenceID)
					.setInt("DeviceID", DeviceID).setStr("PointLat", PointLat)
					.setStr("PointLng", PointLng)
					.setStr("GeofenceName", GeofenceName)
					.setInt("Radius", Radius).setStr("Address", Address)
					.setInt("AlarmType", 3).setInt("CreatedUser", CreatedUser)
					.setStr("MapType", "baidu").setInt("GeofenType", 1)
					.setStr("IsOpen", IsOpen).get()
					.call("CreateGeofenceResult");
		} catch (Exception e) {
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}
}
