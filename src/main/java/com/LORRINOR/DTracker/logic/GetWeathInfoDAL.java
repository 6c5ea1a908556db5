/*
 * Requests weather for a latitude and longitude pair from GetWeathInfo and stores the raw reply.
 * returnstate and returnResult parse it later, the latter into a GetWeathInfoBin.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.bin.GetWeathInfoBin;
import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 获取天气
 * 
 * @param OLat
 * @param OLng
 * 
 */
public class GetWeathInfoDAL {

	private String resultString = null;

	public String getWeather(String OLat, String OLng) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"GetWeathInfo");
		try {
			resultString = builder.setStr("OLat", OLat).setStr("OLng", OLng)
					.get().call("GetWeathInfoResult");
		} catch (Exception e) {
			return "NetworkError";
		}
		// A null reply comes back to the caller as an empty string, while resultString stays null
		// for the parsers.
		if (resultString == null)
			return "";
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}

	public GetWeathInfoBin returnResult() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnWeatherResult(resultString);
	}

}
