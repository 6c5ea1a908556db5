/*
 * Queries the CheckLoginNameOrEmail service with a name, email and login type and keeps the raw
 * reply, from which returnstate reads the status.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 检测登录名或者邮箱是否被注册
 * 
 * @param Name
 * @param Email
 * @param LoginType
 * 
 */
public class CheckLoginNameOrEmailDAL {

	private String resultString = null;

	public String getResult(String Name, String Email, String LoginType) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"CheckLoginNameOrEmail");
		try {
			resultString = builder.setStr("Name", Name).setStr("Email", Email)
					.setStr("LoginType", LoginType).get()
					.call("CheckLoginNameOrEmailResult");
		} catch (Exception e) {
			// Callers must compare against "NetworkError"; the field still holds the reply of any
			// earlier call.
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}

}
