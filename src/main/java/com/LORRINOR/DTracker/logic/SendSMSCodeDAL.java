/*
 * Requests an SMS code for a phone number through the SendSMSCode web-service method and keeps the
 * raw reply, so returnstate() can read its state field afterwards. Call getSMS first: resultString
 * stays null until a call succeeds.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

public class SendSMSCodeDAL {
    private String resultString = null;

    public String getSMS(String PhoneNum) {
        WebServiceObject.Builder builder = new WebServiceObject.Builder(Constant.CODE);
        String rtnResult = Constant.NETWORKERROR;
        try {
            resultString = builder.setStr("PhoneNum", PhoneNum)
                    .setInt("Type", 1)
                    .get().call("SendSMSCodeResult");
            rtnResult = resultString;
        } catch (Exception exception) {

        }
        return rtnResult;
    }
    public String returnstate(){
        return  new ResolveData().returnstate(resultString);
    }
}
