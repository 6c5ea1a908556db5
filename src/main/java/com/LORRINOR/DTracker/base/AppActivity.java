package com.LORRINOR.DTracker.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

/**
 * Activity holding one fragment container. The first fragment is shown on first create; later
 * fragments replace it and go on the back stack.
 */
public abstract class AppActivity extends AppCompatActivity {
    // Fixed id, so that fragments restored after a re-creation find their container again. It
    // lies outside the resource ids (0x7f..., 0x01...) and the range of View.generateViewId().
    private static final int CONTAINER_ID = 0x0F000001;

    protected abstract BaseFragment getFirstFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        // After a re-creation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(CONTAINER_ID, getFirstFragment())
                    .commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    protected void addFragment(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(CONTAINER_ID, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Pops the top fragment; on the first fragment (empty back stack) finishes the activity.
     * The pop runs on the next main-loop pass, so the calling fragment keeps its activity for the
     * rest of its callback (RegisterInfoFragment calls getActivity().finish() right after).
     */
    protected void removeFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        removeFragment();
    }
}
