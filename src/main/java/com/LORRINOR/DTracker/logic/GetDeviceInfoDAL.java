/*
 * Looks up one device by serial number via GetDeviceInfo and stores the raw reply. It is parsed on
 * demand: returnstate gives the status and returnResult a GetDeviceInfoBin.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.bin.GetDeviceInfoBin;
import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 获取跟踪器信息
 * 
 * @param Serialnumber
 * 
 */
public class GetDeviceInfoDAL {
	private String resultString = null;

	public String getDeviceInfo(String Serialnumber) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"GetDeviceInfo");
		try {
			resultString = builder.setStr("Serialnumber", Serialnumber).get()
					.call("GetDeviceInfoResult");
		} catch (Exception e) {
			// Failure returns "NetworkError"; calling returnResult afterwards parses the older
			// stored reply or null.
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}

	public GetDeviceInfoBin returnResult() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnDeviceInfoResult(resultString);
	}
}
