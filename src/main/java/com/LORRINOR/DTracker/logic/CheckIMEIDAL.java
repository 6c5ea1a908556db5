/*
 * Asks the CheckIMEI service about a serial number for a user and stores the raw reply.
 * returnstate and returnIMEIResult both parse whatever getIMEI last stored, through ResolveData.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.bin.CheckIMEIBin;
import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 获取IMEI
 * 
 * @param Serialnumber
 * @param UserID
 * 
 */
public class CheckIMEIDAL {

	private String resultString = null;

	public String getIMEI(String Serialnumber, int UserID) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"CheckIMEI");
		try {
			resultString = builder.setStr("Serialnumber", Serialnumber)
					.setInt("UserID", UserID).get().call("CheckIMEIResult");
		} catch (Exception e) {
			// A failure yields the sentinel string "NetworkError" instead of an exception, and
			// resultString is not updated.
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}

	public CheckIMEIBin returnIMEIResult() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnIMEIResult(resultString);
	}
}
