/*
 * Changes a login's password through the UpdatePassword web-service method, sending both old and
 * new password as ints, and keeps the raw reply for returnstate() to parse.
 */
package com.LORRINOR.DTracker.logic;

import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.WebServiceObject;

public class UpdatePasswordDAL {
    private String resultString = null;

    /**
     * Passwords are ints, so only numeric passwords fit, and leading zeros cannot survive: "0123"
     * arrives as 123.
     */
    public String updatePassword(String LoginName, int OldPwd, int NewPwd) {
        WebServiceObject.Builder builder = new WebServiceObject.Builder(Constant.UpdatePassword);
        String rtnResult = Constant.NETWORKERROR;
        try {
            resultString = builder.setStr("LoginName", LoginName)
                    .setInt("OldPwd", OldPwd)
                    .setInt("NewPwd", NewPwd)
                    .get().call("UpdatePasswordResult");
            rtnResult = resultString;
        } catch (Exception exception) {

        }
        return rtnResult;
    }

    public String returnstate() {
        return new ResolveData().returnstate(resultString);
    }

}
