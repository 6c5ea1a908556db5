package com.LORRINOR.DTracker.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.TimeZone;

public class Tools {

    public Tools() {
    }

    public static void ToastMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void startNewAcyivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /**
     * True where permissions are requested at run time (API 23 and later).
     */
    public static boolean getSystemVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Keeps letters and digits only, so filtering its own result changes nothing.
     */
    public static String stringFilter(String str) {
        return str.replaceAll("[^a-zA-Z0-9]", "");
    }

    /**
     * The phone's current offset from UTC in hours, without trailing zeros: "8", "5.5", "-5".
     */
    public String GetTimeZone() {
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        return new BigDecimal(offset).divide(new BigDecimal(3600000), 2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /**
     * The server's code for the phone's language. The only code known is 3, English; any other
     * language sends 0, the value TimeZoneActivity falls back to.
     */
    public String GetLanguage() {
        return "en".equals(Locale.getDefault().getLanguage()) ? "3" : "0";
    }
}
