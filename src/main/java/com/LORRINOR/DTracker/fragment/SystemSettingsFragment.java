/*
 * Shows the system settings screen, with links to the user info and about screens and a logout
 * button. While alive it is registered with ObserverManager, so that manager's observerFinish call
 * pops this fragment; observerUpData does nothing here. Logout opens the login activity and then
 * calls ObserverManager.finishAcitivity.
 */
package com.LORRINOR.DTracker.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.activity.LoginActivity;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.clickListener.ObserverListener;
import com.LORRINOR.DTracker.clickListener.ObserverManager;
import com.LORRINOR.DTracker.utils.Tools;

public class SystemSettingsFragment extends BaseFragment implements ObserverListener {


    @BindView(R.id.tv_title)
    TextView tvTitle;

    public static SystemSettingsFragment newInstance() {
        return new SystemSettingsFragment();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvTitle.setText(getActivity().getResources().getString(R.string.System_settings_title));
        // Kept once; removed again in onDestroy.
        ObserverManager.getInstance().add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the add in initView, so the manager no longer lists this fragment after it is
        // destroyed.
        ObserverManager.getInstance().remove(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.system_settings_fragment;
    }

    @OnClick({R.id.iv_title_back, R.id.pll_user_info, R.id.pll_about, R.id.btn_cancell})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                removeFragment();
                break;
            case R.id.pll_user_info:
                addFragment(UserInfoFragemtn.newInstance());
                break;
            case R.id.pll_about:
                addFragment(AboutFragment.newInstance());
                break;
            case R.id.btn_cancell:
                Tools.startNewAcyivity(getActivity(), LoginActivity.class);
                ObserverManager.getInstance().finishAcitivity();
                break;
        }
    }

    @Override
    public void observerUpData(String content) {

    }

    @Override
    public void observerFinish() {
        removeFragment();
    }
}
