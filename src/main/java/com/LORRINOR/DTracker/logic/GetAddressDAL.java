/*
 * Requests an address for a latitude and longitude through GetAddress, with MapType fixed at
 * "baidu", and stores the raw reply. returnstate and returnResult parse that stored reply.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 获取地址详情
 * 
 * 
 * @param Longitude
 * @param Latutide
 * @param MapType
 * 
 */
public class GetAddressDAL {

	private String resultString = null;

	public String getAddress(String Latutide, String Longitude) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"GetAddress");
		try {
			resultString = builder.setStr("Latutide", Latutide)
					.setStr("Longitude", Longitude).setStr("MapType", "baidu")
					.get().call("GetAddressResult");
		} catch (Exception e) {
			return "NetworkError";
		}
		// A null reply is returned to the caller as an empty string, but resultString itself stays
		// null, so the later parsers still receive null.
		if (resultString == null)
			return "";
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}

	public String returnResult() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnAddressResult(resultString);
	}
}
