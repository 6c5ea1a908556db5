/*
 * Asks GetDTrackVersion_Android for version data with Type fixed to "Android" and stores the raw
 * reply. returnstate and returnResult then parse it.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 获取应用版本信息
 * 
 * @param Type
 * 
 */
public class GetDTrackVersionDAL {

	private String resultString = null;

	public String getDTrackerVersion() {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"GetDTrackVersion_Android");
		try {
			// The reply is read from the element named after the method plus Result, the same
			// pairing each class here uses.
			resultString = builder.setStr("Type", "Android").get()
					.call("GetDTrackVersion_AndroidResult");
		} catch (Exception e) {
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
		return resolveData.returnVersionResult(resultString);
	}
}
