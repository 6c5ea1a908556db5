/*
 * Wraps one page of alarm entries together with a result size and a page number, both kept as
 * strings.
 */
package com.LORRINOR.DTracker.bin;

import com.LORRINOR.DTracker.logic.GetAlarmListArrBin;

import java.util.List;

public class GetAlarmListBin {

    /**
     * resSize : 0
     * nowPage : 1
     */

    public String resSize;
    public String nowPage;
    public List<GetAlarmListArrBin> arr;
}
