/*
 * Gives its AppActivity base a new SystemSettingsFragment as the first fragment to show, and adds
 * nothing else.
 */
package com.LORRINOR.DTracker.activity;

import com.LORRINOR.DTracker.base.AppActivity;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.fragment.SystemSettingsFragment;

public class SystemSettingsActivity extends AppActivity {
    @Override
    protected BaseFragment getFirstFragment() {
        return SystemSettingsFragment.newInstance();
    }


}
