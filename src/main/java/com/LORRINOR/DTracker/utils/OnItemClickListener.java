/*
 * Callback for a list item click, handing over the clicked item's position.
 */
package com.LORRINOR.DTracker.utils;

public interface OnItemClickListener {
    void onItemClick(int pos);
}
