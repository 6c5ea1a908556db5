// Stand-in for the outside date picker library's OnSureLisener (com.codbking.widget), written
// from the app's callers; not the library's code.
package com.codbking.widget;

import java.util.Date;

/**
 * Called by DatePickDialog's confirm button with the picked date and time.
 */
public interface OnSureLisener {
    void onSure(Date date);
}
