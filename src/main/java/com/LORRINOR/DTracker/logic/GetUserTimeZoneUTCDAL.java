/*
 * Calls GetUserTimeZoneUTC with no parameters and stores the raw reply. returnstate and
 * returnResult parse it into a status and a GetUserTimeZoneUTCBin.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.bin.GetUserTimeZoneUTCBin;
import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 获取默认时区
 * 
 */

public class GetUserTimeZoneUTCDAL {

	private String resultString = null;

	public String getUserTimeZoneUTC() {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"GetUserTimeZoneUTC");
		try {
			// The builder is used with no setters, so the request carries only the method name.
			resultString = builder.get().call("GetUserTimeZoneUTCResult");
		} catch (Exception e) {
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}

	public GetUserTimeZoneUTCBin returnResult() {
		ResolveData resolveData = new ResolveData();
		return resolveData.getUserTimeZoneUTCResult(resultString);
	}
}
