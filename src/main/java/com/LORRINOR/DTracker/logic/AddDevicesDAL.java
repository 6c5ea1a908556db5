/*
 * Sends the device details to the AddDevices web-service call and keeps the raw reply in
 * resultString. returnstate then hands that same reply to ResolveData for a status, so addDevices
 * has to run first.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 增加跟踪器
 * 
 * @param Serialnumber
 *            IMEI或序列号
 * @param UserID
 * @param PhoneNum
 *            sim卡号
 * @param DeviceType
 *            跟踪器类型
 * @param NickName
 *            跟踪器昵称
 */
public class AddDevicesDAL {
	/**
	 * Stays null until a call succeeds; a call that throws leaves the previous reply in place.
	 */
	private String resultString = null;

	public String addDevices(String Serialnumber, int UserID, String PhoneNum,
			int DeviceType, String NickName) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"AddDevices");
		try {
			resultString = builder.setStr("Serialnumber", Serialnumber)
					.setInt("UserID", UserID).setStr("PhoneNum", PhoneNum)
					.setInt("DeviceType", DeviceType)
					.setStr("NickName", NickName).get()
					.call("AddDevicesResult");
		} catch (Exception e) {
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}
}
