/*
 * Declares no behaviour of its own; its one override gives the AppActivity base a new
 * InterferenceFreeFragment as its first fragment.
 */
package com.LORRINOR.DTracker.activity;

import com.LORRINOR.DTracker.base.AppActivity;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.fragment.InterferenceFreeFragment;

public class InterferenceFreeActivity extends AppActivity {

    @Override
    protected BaseFragment getFirstFragment() {
        return InterferenceFreeFragment.newInstance();
    }
}
