// Stand-in for the outside date picker library's OnChangeLisener (com.codbking.widget), written
// from the app's callers (which only ever pass null); not the library's code.
package com.codbking.widget;

import java.util.Date;

/**
 * Called by DatePickDialog whenever a picker changes.
 */
public interface OnChangeLisener {
    void onChanged(Date date);
}
