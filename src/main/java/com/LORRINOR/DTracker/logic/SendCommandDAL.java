/*
 * Sends a command of a given type and value to a device via SendCommand, and returnstate parses
 * the status from the stored raw reply. GetSendCommandValueDAL reads command values back
 * separately.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 发送指令
 * 
 * @param Serialnumber
 * @param DeviceID
 * @param CmdType
 * @param CmdValue
 * 
 */
public class SendCommandDAL {

	private String resultString = null;

	public String sendCommand(String Serialnumber, int DeviceID,
			String CmdType, String CmdValue) {

		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"SendCommand");
		try {
			resultString = builder.setStr("Serialnumber", Serialnumber)
					.setInt("DeviceID", DeviceID).setStr("CmdType", CmdType)
					.setStr("CmdValue", CmdValue).get()
					.call("SendCommandResult");
		} catch (Exception e) {
			// Failure returns "NetworkError" without touching resultString.
			return "NetworkError";
		}
		return resultString;
	}

	public String returnstate() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnstate(resultString);
	}

}
