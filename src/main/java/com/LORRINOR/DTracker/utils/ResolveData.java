/*
 * Turns raw JSON replies from the web-service calls into values: the state text, single string
 * fields read through org.json, or typed bin objects filled by Gson via RequestUtils. Every method
 * catches parse failures, prints the stack trace and returns a fallback instead of throwing: an
 * empty string for returnstate, null for the rest. Callers therefore check for those values rather
 * than catching exceptions.
 */
package com.LORRINOR.DTracker.utils;

import android.text.TextUtils;

import com.LORRINOR.DTracker.bin.CheckIMEIBin;
import com.LORRINOR.DTracker.bin.GetAlarmListBin;
import com.LORRINOR.DTracker.bin.GetDeviceInfoBin;
import com.LORRINOR.DTracker.bin.GetDeviceListBin;
import com.LORRINOR.DTracker.bin.GetDevicesHistoryBin;
import com.LORRINOR.DTracker.bin.GetGeofenceListBin;
import com.LORRINOR.DTracker.bin.GetHistoryBin;
import com.LORRINOR.DTracker.bin.GetUserTimeZoneUTCBin;
import com.LORRINOR.DTracker.bin.GetWeathInfoBin;
import com.LORRINOR.DTracker.bin.LoginBin;

import org.json.JSONObject;

public class ResolveData {
    /**
     * Null or empty input skips parsing and yields "", the same as a parse failure or a missing
     * state key, so "" cannot tell those cases apart. Example: {"state":"1003"} gives "1003", and
     * a numeric {"state":0} is coerced by getString to "0".
     */
    public String returnstate(String ResolveString) {
        String state = "";
        try {
            if (!TextUtils.isEmpty(ResolveString)) {
                // Text that is not a JSON object, such as a bare word, throws here and lands in
                // the catch.
                state = new JSONObject(ResolveString).getString("state");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return state;
    }

    /**
     * Gson returns null for null or empty input rather than throwing. Here and in every other
     * Gson-backed method below, a null resultString therefore gives null, the same as malformed
     * JSON.
     */
    public LoginBin returnLoginResult(String resultString) {
        try {
            return RequestUtils.getResult(resultString, LoginBin.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public CheckIMEIBin returnIMEIResult(String resultString) {
        try {
            return RequestUtils.getResult(resultString, CheckIMEIBin.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public GetWeathInfoBin returnWeatherResult(String resultString) {
        try {
            return RequestUtils.getResult(resultString, GetWeathInfoBin.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public GetAlarmListBin returnAlarmListResult(String resultString) {
        try {
            return RequestUtils.getResult(resultString, GetAlarmListBin.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public GetHistoryBin returnHistoryResult(String resultString) {
        try {
            return RequestUtils.getResult(resultString, GetHistoryBin.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public GetGeofenceListBin returnGeofenceListResult(String resultString) {
        try {
            return RequestUtils.getResult(resultString, GetGeofenceListBin.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public GetDeviceInfoBin returnDeviceInfoResult(String resultString) {
        try {
            return RequestUtils.getResult(resultString, GetDeviceInfoBin.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike returnstate there is no emptiness check: a null or empty string makes JSONObject
     * throw, which ends in null. The key is case-sensitive, and a numeric value comes back as
     * text, so {"UserID":12} yields "12".
     */
    public String retuenUserId(String resultString) {
        try {
            return new JSONObject(resultString).getString("UserID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public GetDeviceListBin returnDeviceLisstResult(String resultString) {
        try {
            return RequestUtils.getResult(resultString, GetDeviceListBin.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This method and the CommandValue, Phone and Version readers below each read one key the same
     * way. A missing key throws JSONException and gives null.
     */
    public String returnAddressResult(String resultString) {
        try {
            return new JSONObject(resultString).getString("Address");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String returnCommandValue(String resultString) {
        try {
            return new JSONObject(resultString).getString("CommandValue");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public GetDevicesHistoryBin returnDeviceHistoryResult(String resultString) {
        try {
            return RequestUtils.getResult(resultString, GetDevicesHistoryBin.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String returnMainPhoneResult(String resultString) {
        try {
            return new JSONObject(resultString).getString("Phone");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String returnVersionResult(String resultString) {
        try {
            return new JSONObject(resultString).getString("Version");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public GetUserTimeZoneUTCBin getUserTimeZoneUTCResult(String resultString) {
        try {
            return RequestUtils.getResult(resultString, GetUserTimeZoneUTCBin.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
