/*
 * Holds the selectable time zones and languages, each as a list of picker items.
 */
package com.LORRINOR.DTracker.bin;

import java.util.ArrayList;

public class GetUserTimeZoneUTCBin {

    public ArrayList<TimeZoneBin> TimeZone;
    public ArrayList<LanguageBin> Language;

}
