/*
 * Fetches track history for a device between two time strings from GetDevicesHistory, using the
 * caller's time zone and a fixed "baidu" map type. It stores the raw reply, which returnstate and
 * returnResult parse into a status and a GetDevicesHistoryBin.
 */
package com.LORRINOR.DTracker.logic;

import android.util.Log;

import com.LORRINOR.DTracker.bin.GetDevicesHistoryBin;
import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 获取历史轨迹(详细)
 * 
 * @param DeviceID
 * @param StartTime
 * @param EndTime
 * @param TimeZone
 * @param ShowLBS
 * @param MapType
 * 
 */
public class GetDevicesHistoryDAL {

	private String resultString = null;

	public String getDevicesHistory(int DeviceID, String StartTime,
			String EndTime, String TimeZone, int ShowLBS) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"GetDevicesHistory");
		try {

			// Logs all request values, MapType included, at error level under the tag yoyo just
			// before the request is sent.
			Log.e("yoyo", "时间格式: DeviceID: " + DeviceID + " StartTime: "
					+ StartTime + " EndTime: " + EndTime + " TimeZone: "
					+ TimeZone + " ShowLBS: " + ShowLBS + " MapType: " + "baidu");

			resultString = builder.setInt("DeviceID", DeviceID)
					.setStr("StartTime", StartTime).setStr("EndTime", EndTime)
					.setStr("TimeZone", TimeZone).setInt("ShowLBS", ShowLBS)
					.setStr("MapType", "baidu").get()
					.call("GetDevicesHistoryResult");
		} catch (Exception e) {
			// Failure gives "NetworkError" and leaves resultString unchanged.
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}

	public GetDevicesHistoryBin returnResult() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnDeviceHistoryResult(resultString);
	}
}
