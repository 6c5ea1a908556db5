/*
 * Sends the user name and password to the Login service and stores the raw reply. returnstate and
 * returnResult parse that reply into a status and a LoginBin.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.bin.LoginBin;
import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 登录
 * 
 * @param name
 *            用户名
 * @param pass
 *            密码
 * 
 */
public class LoginDAL {

	private String resultString = null;

	public String returnLogin(String name, String pass) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder("Login");
		try {
			resultString = builder.setStr("Name", name).setStr("Pass", pass)
					.get().call("LoginResult");
		} catch (Exception e) {
			// Failures give "NetworkError"; returnResult then parses the older stored reply or
			// null.
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}

	public LoginBin returnResult() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnLoginResult(resultString);
	}
}
