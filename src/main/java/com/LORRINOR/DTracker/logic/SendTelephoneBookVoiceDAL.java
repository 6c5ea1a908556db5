/*
 * Sends a phone-book voice payload for one device through the SendTelephoneBookVoice web-service
 * method, keeping the raw reply in resultString for returnstate() to parse afterwards.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

public class SendTelephoneBookVoiceDAL {
    private String resultString = null;

    public String sendTelephoneBookVoice(String Serialnumber, int DeviceID, String Context, int NowIndex) {
        WebServiceObject.Builder builder = new WebServiceObject.Builder(Constant.SendTelephoneBookVoice);
        // Preset to NETWORKERROR, so any exception from building or making the call leaves this as
        // the answer, while resultString keeps its earlier value (null on a first call).
        String rtnResult = Constant.NETWORKERROR;
        try {
            resultString = builder.setStr("Serialnumber", Serialnumber)
                    .setInt("DeviceID", DeviceID)
                    .setStr("Context", Context)
                    .setInt("NowIndex", NowIndex)
                    .get().call("SendTelephoneBookVoiceResult");
            rtnResult = resultString;
        } catch (Exception exception) {

        }
        return rtnResult;
    }

    public String returnstate() {
        return new ResolveData().returnstate(resultString);
    }

}
