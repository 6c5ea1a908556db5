/*
 * Sends edited device profile fields to the UpdateDeviceInfo web-service method and keeps the raw
 * reply. returnstate() reads its state, and returnResult() maps the same text onto a
 * GetDeviceInfoBin through Gson.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.bin.GetDeviceInfoBin;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

public class UpdateDeviceInfoDAL {
    private String resultString = null;

    public String updateDeviceInfo(String ID, String NickName, String DeviceType, String Serialnumber, String Birthday, String Height, String Weight, String PhoneNum) {
        WebServiceObject.Builder builder = new WebServiceObject.Builder(Constant.UpdateDeviceInfo);
        String rtnResult = Constant.NETWORKERROR;
        try {
            // All eight values go as strings, including ID, Height and Weight, so callers format
            // numbers before passing them.
            resultString = builder.setStr("ID", ID)
                    .setStr("NickName", NickName)
                    .setStr("DeviceType", DeviceType)
                    .setStr("Serialnumber", Serialnumber)
                    .setStr("Birthday", Birthday)
                    .setStr("Height", Height)
                    .setStr("Weight", Weight)
                    .setStr("PhoneNum", PhoneNum)
                    .get().call("UpdateDeviceInfoResult");
            rtnResult = resultString;
        } catch (Exception exception) {

        }
        return rtnResult;
    }

    public String returnstate() {
        return new ResolveData().returnstate(resultString);
    }

    /**
     * Parses the same stored reply as returnstate(). Before any successful update resultString is
     * null, and Gson returns null for null input, so this yields null.
     */
    public GetDeviceInfoBin returnResult() {
        return new ResolveData().returnDeviceInfoResult(resultString);
    }
}
