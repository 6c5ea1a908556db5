/*
 * Calls the ClearAlarms service for one device and user, keeping the raw reply so returnstate can
 * read its status afterwards.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 清除告警
 * 
 * @param DeviceID
 * @param UserID
 * 
 */
public class ClearAlarmsDAL {

	private String resultString = null;

	public String clearAlarm(int DeviceID, int UserID) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"ClearAlarms");
		try {
			resultString = builder.setInt("DeviceID", DeviceID)
					.setInt("UserID", UserID).get().call("ClearAlarmsResult");
		} catch (Exception e) {
			// On any exception this returns "NetworkError", and returnstate would still parse the
			// older stored reply or null.
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}
}
