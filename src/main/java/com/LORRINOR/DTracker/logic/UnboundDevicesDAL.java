/*
 * Unbinds a device from a user through the UnboundDevices_V2 web-service method, storing the raw
 * reply per instance so returnstate() reports the state of the last successful call.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

public class UnboundDevicesDAL {
    private String resultString = null;

    public String unboundDevice(int UserID, int DeviceID, String Serialnumber) {
        WebServiceObject.Builder builder = new WebServiceObject.Builder(Constant.UnboundDevices);
        String rtnResult = Constant.NETWORKERROR;
        try {
            resultString = builder.setInt("UserID", UserID)
                    .setInt("DeviceID", DeviceID)
                    .setStr("Serialnumber", Serialnumber)
                    .get().call("UnboundDevices_V2Result");
            rtnResult = resultString;
        } catch (Exception exception) {

        }
        return rtnResult;
    }

    public String returnstate() {
        return new ResolveData().returnstate(resultString);
    }
}
