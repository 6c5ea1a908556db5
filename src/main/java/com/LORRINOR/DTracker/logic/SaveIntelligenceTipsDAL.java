/*
 * Sends a serial number, device id, text, index, prompt type, week value and time to
 * SaveIntelligenceTips, then stores the raw reply for returnstate to parse.
 */
package com.LORRINOR.DTracker.logic;

import android.util.Log;

import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

/**
 * 保存智能提醒
 * 
 * @param Serialnumber
 * @param DeviceID
 * @param sms
 * @param WeekValue
 * @param RemindTime
 * 
 */
public class SaveIntelligenceTipsDAL {
	private String resultString = null;

	public String saveIntelligenceTips(String Serialnumber, int DeviceID,
			String sms, int NowIndex, int PromptType, String WeekValue,
			String RemindTime) {
		WebServiceObject.Builder builder = new WebServiceObject.Builder(
				"SaveIntelligenceTips");
		// Logs every argument at error level under the tag yoyo. Because it sits before the try,
		// this line runs even when the request later fails.
		Log.e("yoyo", "语音参数: Serialnumber " + Serialnumber + "   DeviceID "
				+ DeviceID + "    Context " + sms + "    NowIndex " + NowIndex
				+ "     PromptType" + PromptType + "    WeekValue " + WeekValue
				+ "    RemindTime " + RemindTime);
		try {
			// The sms argument is sent under the key Context.
			resultString = builder.setStr("Serialnumber", Serialnumber)
					.setInt("DeviceID", DeviceID).setStr("Context", sms)
					.setInt("NowIndex", NowIndex)
					.setInt("PromptType", PromptType)
					.setStr("WeekValue", WeekValue)
					.setStr("RemindTime", RemindTime).get()
					.call("SaveIntelligenceTipsResult");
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
