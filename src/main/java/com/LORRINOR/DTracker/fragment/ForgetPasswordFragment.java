/*
 * Asks the server to recover a password for a phone number. onClick checks the typed number before
 * starting FindPasswordAsyncTask, whose background call goes through FindPasswordDAL. Its
 * onPostExecute picks a toast from the DAL's state and closes the progress dialog opened before
 * the task ran.
 */
package com.LORRINOR.DTracker.fragment;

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
import com.LORRINOR.DTracker.logic.FindPasswordDAL;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.Tools;

import java.util.regex.Pattern;

/**
 * 找回密码页面
 */

public class ForgetPasswordFragment  extends BaseFragment {


    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.et_login_phone)
    EditText etLoginPhone;


    /**
     * Created inside doInBackground and read afterwards in onPostExecute for its state.
     */
    private FindPasswordDAL findPasswordDAL;
    private String phone;
    private FindPasswordAsyncTask findPasswordAsyncTask;
    public static ForgetPasswordFragment newInstance(){
       return new ForgetPasswordFragment();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        tvTitle.setText(getActivity().getResources().getString(R.string.ForgetPassword_title));


    }

    @Override
    protected int getLayoutId() {
        return R.layout.forget_password_fragment;
    }

    @OnClick({R.id.iv_title_back, R.id.btn_forget_password})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_title_back: //返回
                removeFragment();
                break;
            case R.id.btn_forget_password:
                phone = etLoginPhone.getText().toString().trim();
                // Accepts exactly eleven digits starting with 1, so a ten-digit entry or one with
                // a space inside fails; surrounding spaces were already trimmed.
                if (TextUtils.isEmpty(phone) || !Pattern.compile("^1[0-9]{10}$").matcher(phone).matches()) {
                    Tools.ToastMessage(getActivity(), R.string.ForgetPassword_Toast);
                } else {
                    //请求接口
                    showDialog();
                    findPasswordAsyncTask = new FindPasswordAsyncTask();
                    findPasswordAsyncTask.execute(phone);
                }
                break;
        }
    }


    /**
     * 找回密码
     */
    private class FindPasswordAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            findPasswordDAL = new FindPasswordDAL();
            return findPasswordDAL.findPassword(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // On "NetworkError" no toast appears; any other reply shows the sent message when the
            // state is SUCCESS and the unregistered message for every other state.
            if (!s.equals("NetworkError")) {
                if(findPasswordDAL.returnstate().equals(Constant.SUCCESS)){
                    //执行成功
                    Tools.ToastMessage(getActivity(), R.string.ForgetPassword_Toast_send);
                }else {
                    //返回成功未注册的手机号
                    Tools.ToastMessage(getActivity(), R.string.ForgetPassword_Toast_unregistered);
                }
            }
            // Reached on both paths, closing the dialog opened before the task started.
            dissmissProgressDialog();
        }

    }
}
