/*
 * Requests the same GetDevicesHistory service as GetDevicesHistoryDAL, but takes the time zone
 * from Tools rather than from the caller. It parses the stored raw reply into a GetHistoryBin
 * rather than a GetDevicesHistoryBin.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.bin.GetHistoryBin;
import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.Tools;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 获取历史轨迹
 * 
 * @param DeviceID
 * @param StartTime
 * @param EndTime
 * @param TimeZone
 * @param ShowLBS
 * @param MapType
 * 
 */
public class GetHistoryDAL {

	private String resultString = null;

	public String getHistory(int DeviceID, String StartTime, String EndTime,
			int ShowLBS) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"GetDevicesHistory");
		try {
			// The Tools time zone goes through toString; an exception there lands in the catch and
			// is reported as "NetworkError", the same as a network failure.
			resultString = builder.setInt("DeviceID", DeviceID)
					.setStr("StartTime", StartTime).setStr("EndTime", EndTime)
					.setStr("TimeZone", new Tools().GetTimeZone().toString())
					.setInt("ShowLBS", ShowLBS).setStr("MapType", "baidu")
					.get().call("GetDevicesHistoryResult");
		} catch (Exception e) {
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}

	public GetHistoryBin returnResult() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnHistoryResult(resultString);
	}
}
