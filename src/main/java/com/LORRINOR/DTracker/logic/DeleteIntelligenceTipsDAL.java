/*
 * Sends DeleteIntelligenceTips with a device id, an index and a serial number, then keeps the raw
 * reply so returnstate can parse its status.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 删除智能提醒
 * 
 * @param DeviceID
 * @param NowIndex
 * 
 */
public class DeleteIntelligenceTipsDAL {

	private String resultString = null;

	public String deleteIntelligenceTip(int DeviceID, int NowIndex, String Serialnumber) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"DeleteIntelligenceTips");
		try {
			resultString = builder.setInt("DeviceID", DeviceID).setInt("NowIndex",NowIndex).setStr("Serialnumber", Serialnumber)
					.get().call("DeleteIntelligenceTipsResult");
		} catch (Exception e) {
			// Failure is reported as "NetworkError" and leaves resultString unchanged.
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}
}
