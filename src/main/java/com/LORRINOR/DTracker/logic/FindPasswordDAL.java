/*
 * Sends a FindPassword request for a phone number, with Type fixed at 1, and keeps the raw reply
 * for returnstate to read.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 找回密码
 * 
 * @param PhoneNum
 *            手机号码
 * 
 */
public class FindPasswordDAL {

	private String resultString = null;

	public String findPassword(String PhoneNum) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"FindPassword");
		try {
			resultString = builder.setStr("PhoneNum", PhoneNum).setInt("Type",1).get()
					.call("FindPasswordResult");
		} catch (Exception e) {
			// Exceptions become the "NetworkError" string; the field keeps its prior value.
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}
}
