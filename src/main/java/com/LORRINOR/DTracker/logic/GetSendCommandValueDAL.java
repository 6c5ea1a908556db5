/*
 * Reads back the value of a command of a given type for a device via GetSendCommandValue and
 * stores the raw reply. returnstate and returnCommandValue parse that reply.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 获取指令结果
 * 
 * @param DeviceID
 * @param CmdType
 * 
 */
public class GetSendCommandValueDAL {

	private String resultString = null;

	public String getSendCommandValue(int DeviceID, String CmdType) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"GetSendCommandValue");
		try {
			resultString = builder.setInt("DeviceID", DeviceID)
					.setStr("CmdType", CmdType).get()
					.call("GetSendCommandValueResult");
		} catch (Exception e) {
			// Errors come back as "NetworkError"; the stored reply from any earlier call is kept.
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}

	public String returnCommandValue() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnCommandValue(resultString);
	}
}
