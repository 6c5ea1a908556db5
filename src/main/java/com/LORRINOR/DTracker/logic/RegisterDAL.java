/*
 * Sends name, password, SMS code, email and default time zone to the Register service and stores
 * the raw reply. returnstate reads the status from that reply and returnUserId extracts a user id
 * from it, both through ResolveData.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

public class RegisterDAL {
	private String resultString = null;

	public String getRegister(String Name, String Password, String SMSCode,
			String Email, String DefaultTimeZone) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"Register");
		try {
			resultString = builder.setStr("Name", Name)
					.setStr("Password", Password).setStr("SMSCode", SMSCode)
					.setStr("Email", Email)
					.setStr("DefaultTimeZone", DefaultTimeZone).get()
					.call("RegisterResult");
		} catch (Exception e) {
			// Errors return "NetworkError" and leave the field as it was.
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}

	public String returnUserId() {
		ResolveData resolveData = new ResolveData();
		return resolveData.retuenUserId(resultString);
	}
}
