/*
 * Fetches the device list for a user from GetDeviceList and stores the raw reply. returnstate and
 * returnResult parse that reply into a status and a GetDeviceListBin.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.bin.GetDeviceListBin;
import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 获取跟踪器列表
 * 
 * @param UserID
 * @param DeFaultTimeZone
 * @param MapType
 * 
 */
public class GetDeviceListDAL {

	private String resultString = null;

	public String getDeviceList(int UserID, String DeFaultTimeZone) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"GetDeviceList");
		try {
			// The argument DeFaultTimeZone is sent under the key DefaultTimeZone, and MapType is
			// fixed at "baidu".
			resultString = builder.setInt("UserID", UserID)
					.setStr("MapType", "baidu")
					.setStr("DefaultTimeZone", DeFaultTimeZone).get()
					.call("GetDeviceListResult");
		} catch (Exception e) {
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}

	public GetDeviceListBin returnResult() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnDeviceLisstResult(resultString);
	}
}
