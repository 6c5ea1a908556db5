/*
 * Hosts voice reminders by supplying a new VoiceReminderFragment as the activity's first fragment.
 */
package com.LORRINOR.DTracker.activity;

import com.LORRINOR.DTracker.base.AppActivity;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.fragment.VoiceReminderFragment;

public class VoiceReminderActivity extends AppActivity {


    @Override
    protected BaseFragment getFirstFragment() {
        return VoiceReminderFragment.newInstance();
    }
}
