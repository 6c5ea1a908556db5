/*
 * Supplies AppActivity with its first fragment, chosen from the stored "type" preference: a
 * missing or zero "type" opens LoginFragment, and any other value opens ScanFragment.
 */
package com.LORRINOR.DTracker.activity;

import com.LORRINOR.DTracker.base.AppActivity;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.fragment.LoginFragment;
import com.LORRINOR.DTracker.fragment.ScanFragment;
import com.LORRINOR.DTracker.utils.MyApplication;

public class LoginActivity extends AppActivity {
    @Override
    protected BaseFragment getFirstFragment() {
        return MyApplication.getSp().getInt("type", 0) == 0 ? LoginFragment.newInstance() : ScanFragment.newInstance();
    }
}
