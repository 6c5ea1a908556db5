/*
 * Pairs a time zone value with its display name and returns that name as the picker text, so the
 * value never shows in the picker.
 */
package com.LORRINOR.DTracker.bin;

public class TimeZoneBin implements com.LORRINOR.DTracker.utils.TimeView.PickerItem {

    /**
     * TimeZoneValue : -5
     * TimeZoneName : -5
     */

    public String TimeZoneValue;
    public String TimeZoneName;


    public String getPickerViewText() {
        return TimeZoneName;
    }

}
