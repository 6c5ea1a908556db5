/*
 * Declares no behaviour of its own; its one override gives the AppActivity base a new
 * DeviceInfoFragment as its first fragment.
 */
package com.LORRINOR.DTracker.activity;

import com.LORRINOR.DTracker.base.AppActivity;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.fragment.DeviceInfoFragment;

public class DeviceInfoActivity extends AppActivity {


    @Override
    protected BaseFragment getFirstFragment() {
        return DeviceInfoFragment.newInstance();
    }
}
