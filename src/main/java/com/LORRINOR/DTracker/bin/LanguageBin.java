/*
 * Pairs a language value with its display name and returns that name as the picker text, so the
 * value never shows in the picker.
 */
package com.LORRINOR.DTracker.bin;

public class LanguageBin implements com.LORRINOR.DTracker.utils.TimeView.PickerItem {

    /**
     * LanguageValue : 3
     * LanguageName : English
     */

    public String LanguageValue;
    public String LanguageName;

    public String getPickerViewText() {
        return LanguageName;
    }

}
