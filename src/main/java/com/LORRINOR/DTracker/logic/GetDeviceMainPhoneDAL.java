/*
 * Requests a device's main phone from GetDeviceMainPhone by device id and stores the raw reply.
 * returnstate and returnResult each hand that stored string to ResolveData.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 获取设备主手机
 * 
 * @param DeviceID
 * 
 */
public class GetDeviceMainPhoneDAL {

	private String resultString = null;

	public String getDeviceMainPhone(int DeviceID) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"GetDeviceMainPhone");
		try {
			resultString = builder.setInt("DeviceID", DeviceID).get()
					.call("GetDeviceMainPhoneResult");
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

	public String returnResult() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnMainPhoneResult(resultString);
	}
}
