package com.LORRINOR.DTracker.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.ProgressDialog;

/**
 * Fragment shown inside an AppActivity. Its view is inflated from getLayoutId() and bound with
 * ButterKnife before initView runs. The binding is never undone, so bound fields stay usable
 * after the view is destroyed.
 */
public abstract class BaseFragment extends Fragment {
    protected SharedPreferences sp = MyApplication.getSp();
    protected ProgressDialog dialog;

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        initView(view, savedInstanceState);
        return view;
    }

    /**
     * Shows the loading dialog, creating it the first time.
     */
    protected void showDialog() {
        if (dialog == null) {
            dialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.Loading_content));
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Closes the loading dialog if it is showing. The dialog is kept, so show() can reopen it.
     */
    protected void dissmissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void addFragment(BaseFragment fragment) {
        getHoldingActivity().addFragment(fragment);
    }

    protected void removeFragment() {
        // A fragment that has left its activity (ObserverManager may still hold it) does nothing.
        if (getHoldingActivity() != null) {
            getHoldingActivity().removeFragment();
        }
    }

    protected AppActivity getHoldingActivity() {
        return (AppActivity) getActivity();
    }
}
