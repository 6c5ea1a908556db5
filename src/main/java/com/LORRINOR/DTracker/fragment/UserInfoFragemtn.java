/*
 * Shows the account's login name and a masked password row, and lets the user change the password
 * from a dialog. Tapping the row opens a three-field dialog whose positive button checks the
 * input, stores it in the old, newPsd and againPsd fields, and calls resetPw. resetPw posts the
 * change through the shared RequestMaster and reports each outcome with a toast. Any request still
 * running is cancelled in onDestroy.
 */
package com.LORRINOR.DTracker.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.logic.UpdatePasswordDAL;
import com.LORRINOR.DTracker.net.HttpCallBack;
import com.LORRINOR.DTracker.net.RequestMaster;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MikyouCommonDialog2;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * desc：修改密码界面
 */

public class UserInfoFragemtn extends BaseFragment{
    @BindView(R.id.tv_userinfo_name)
    TextView tvUserinfoName;
    @BindView(R.id.tv_userinfo_password)
    TextView tvUserinfoPassword;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    private UpdatePasswordDAL updatePasswordDAL;
    private UpdatePasswordAsycnTask updatePasswordAsycnTask;
    /**
     * Set by the dialog's positive listener just before resetPw runs; resetPw sends old and
     * newPsd, while againPsd is only used for the match check.
     */
    private String newPsd;
    private String old;
    private String againPsd;
    /**
     * One shared instance, used both to send the change in resetPw and to cancel it in onDestroy.
     */
    final RequestMaster requestMaster = RequestMaster.getInstance();

    public static UserInfoFragemtn newInstance() {
        return new UserInfoFragemtn();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_info_fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Shows the stored login name, or an empty string when none is stored. The password is
        // neither stored nor shown: its row shows a mask and opens the change dialog.
        tvTitle.setText(getActivity().getResources().getString(R.string.UserInfo_title));
        tvUserinfoName.setText(MyApplication.getSp().getString("LoginName", ""));
        tvUserinfoPassword.setText("******");
    }

    /**
     * Bound to the back arrow, which closes this fragment, and to the password row, which opens
     * the change dialog.
     */
    @OnClick({R.id.iv_title_back, R.id.tv_userinfo_password})
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.iv_title_back:
                removeFragment();
                break;
            case R.id.tv_userinfo_password:
                MikyouCommonDialog2 dialog = new MikyouCommonDialog2(getActivity(), R.layout.userinfo_dialog, getActivity()
                        .getResources().getString(R.string.UserInfo_change_password)).setOnDiaLogListener(new MikyouCommonDialog2.OnDialogListener() {
                    @Override
                    public void dialogPositiveListener(View mView, DialogInterface dialog, int which) {
                        EditText et_userinfo_old = (EditText) mView.findViewById(R.id.et_userinfo_old);
                        EditText et_userinfo_new = (EditText) mView.findViewById(R.id.et_userinfo_new);
                        EditText et_userinfo_again = (EditText) mView.findViewById(R.id.et_userinfo_again);
                        // Values are trimmed, so leading and trailing spaces never become part of
                        // the password and an input of only spaces counts as empty.
                        old = et_userinfo_old.getText().toString().trim();
                        newPsd = et_userinfo_new.getText().toString().trim();
                        againPsd = et_userinfo_again.getText().toString().trim();
                        // Checks run in order and only the first failure is toasted: old must be
                        // non-empty, new at least 6 characters, and the repeat equal to new. For
                        // example, new "abc12" stops at the length check, and new "abc123" with
                        // repeat "abc124" stops at the match check.
                        if (TextUtils.isEmpty(old)){
                            Tools.ToastMessage(getActivity(),R.string.UserInfo_Toast_old_pw_empty);
                        }else if (TextUtils.isEmpty(newPsd)|| newPsd.length()<6){
                            Tools.ToastMessage(getActivity(),R.string.UserInfo_Toast_new_pw_length);
                        } else if (TextUtils.isEmpty(againPsd)|| !(newPsd.equals(againPsd))){
                            Tools.ToastMessage(getActivity(),R.string.UserInfo_Toast_psd_atypism);
                        }else {
                            // The dialog is dismissed only once all three checks pass; the fields
                            // are already set, so resetPw sends the values just entered.
                            dialog.dismiss();
                            resetPw();
                        }

                    }

                    @Override
                    public void dialogNegativeListener(View mView, DialogInterface dialog, int which) {

                    }
                });
                dialog.showDialog();
                break;
        }
    }
    /**
     * Sends the change request with the stored login name. Any onSuccess counts as changed, any
     * onFail is reported as a wrong old password, and onError says the change failed.
     */
    private void resetPw() {
        Map<String, String> params = new HashMap<>();
        params.put("LoginName",MyApplication.getSp().getString("LoginName",""));
        // Only the trimmed old and new passwords are sent; the repeated entry is not part of the
        // request.
        params.put("OldPwd",old);
        params.put("NewPwd",newPsd);
        requestMaster.doPost("UpdatePassword", "UpdatePasswordResult", params, new HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String strResult) {
                Tools.ToastMessage(getActivity(),R.string.UserInfo_Toast_change);
            }

            @Override
            public void onFail(String result) {
                Tools.ToastMessage(getActivity(), R.string.UserInfo_Toast_old_pw_error);
            }

            @Override
            public void onError(String error_Message) {
                Tools.ToastMessage(getActivity(), R.string.UserInfo_Toast_change_fail);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the shared RequestMaster to cancel its HTTP work when this fragment is destroyed.
        requestMaster.cancelHttp();
    }

    /**
     * 修改密码
     */
    private class UpdatePasswordAsycnTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            updatePasswordDAL = new UpdatePasswordDAL();
            // Both params go through Integer.parseInt, so each must be a decimal integer string or
            // a NumberFormatException is thrown on the background thread.
            return updatePasswordDAL.updatePassword(MyApplication.getSp().getString("LoginName",""), Integer.parseInt
                    (params[0]), Integer.parseInt(params[1]));
        }

        @Override
        protected void onPostExecute(String result) {
            // A NetworkError result shows nothing; any other result lets the DAL's state pick the
            // success toast or the wrong-old-password toast.
            if (!result.equals("NetworkError")) {
                if (updatePasswordDAL.returnstate().equals(Constant.SUCCESS)) {
                    Tools.ToastMessage(getActivity(),R.string.UserInfo_Toast_change);
                }else {
                    Tools.ToastMessage(getActivity(),R.string.UserInfo_Toast_old_pw_error);
                }
            }
        }
    }
}
