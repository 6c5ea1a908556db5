/*
 * Fetches one page of alarms for a device from GetAlarmList, adding the phone's time zone and
 * language from Tools. It stores the raw reply, which returnstate and returnResult later parse
 * into a status and a GetAlarmListBin.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.bin.GetAlarmListBin;
import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.Tools;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 告警列表
 * 
 * @param DeviceID
 * @param PageNo
 * @param PageCount
 * @param TimeZone
 * @param Language
 * 
 */
public class GetAlarmListDAL {

	private String resultString = null;

	public String getAlarmList(int DeviceID, int PageNo, int PageCount) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"GetAlarmList");
		try {
			// The time zone is sent in its toString form. Because the Tools calls sit inside the
			// try, anything they throw also comes back as "NetworkError".
			resultString = builder.setInt("DeviceID", DeviceID)
					.setInt("PageNo", PageNo).setInt("PageCount", PageCount)
					.setStr("TimeZone", new Tools().GetTimeZone().toString())
					.setStr("Language", new Tools().GetLanguage()).get()
					.call("GetAlarmListResult");
		} catch (Exception e) {
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}

	public GetAlarmListBin returnResult() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnAlarmListResult(resultString);
	}
}
