/*
 * Shows the sign-in screen. When the view is built it requests runtime permissions, starts the
 * update check, pre-fills the last saved login name and filters what is typed into the phone box.
 * A tap on login sends the trimmed name and password through RequestMaster. On success it opens
 * the scan screen or starts HomeActivity, depending on the returned device count, and stores the
 * login name and user ID. Other taps add the reset, forget-password or register fragments on top.
 * While resumed, the root view holds focus so that releasing Back finishes the whole activity.
 */
package com.LORRINOR.DTracker.fragment;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.activity.HomeActivity;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.net.HttpCallBack;
import com.LORRINOR.DTracker.net.RequestMaster;
import com.LORRINOR.DTracker.net.data.LoginResult;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.Tools;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

    @BindView(R.id.et_login_phone)
    EditText etLoginPhone;
    @BindView(R.id.et_login_password)
    EditText etLoginPassword;
    @BindView(R.id.btn_login)
    Button btn_login;
    /**
     * Taken once from RequestMaster.getInstance(); doLogin posts through it and onDestroy calls
     * cancelHttp on it.
     */
    final RequestMaster requestMaster = RequestMaster.getInstance();
    /**
     * Set by doLogin on each tap and read again inside the success callback, so the name saved is
     * the one from the most recent tap.
     */
    private String phone;
    private String psd;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        //动态申请权限
        if (Tools.getSystemVersion()) {
            String[] perms = {
                    "android.permission.CAMERA",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.MOUNT_FORMAT_FILESYSTEMS",
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.RECORD_AUDIO",
                    "android.permission.CALL_PHONE",
                    "android.permission.READ_CONTACTS",
                    "android.permission.GET_ACCOUNTS",
                    "android.permission.SEND_SMS",
                    "android.permission.READ_SMS",
                    "android.permission.WRITE_SMS"
            };
            ActivityCompat.requestPermissions(getActivity(), perms, 1);
        }
        // The completion callback is left empty, so nothing on this screen reacts when the update
        // check ends.
        BDAutoUpdateSDK.uiUpdateAction(getActivity(), new UICheckUpdateCallback() {
            @Override
            public void onCheckComplete() {

            }
        });
        // The password is not kept on the phone, so only the login name is filled in.
        if (!TextUtils.isEmpty(sp.getString("LoginName", ""))) {
            etLoginPhone.setText(sp.getString("LoginName", ""));
        }
        // The watcher is added after the saved name is set, so the pre-filled text does not pass
        // through the filter.
        setListener();
    }

    private void setListener() {
        etLoginPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed range. When Tools.stringFilter
                // returns something different, the field is replaced and the caret moved to the
                // end. That setText fires this watcher again, and the equality check ends the
                // nested pass once filtering changes nothing.
                String editable = etLoginPhone.getText().toString();
                String str = Tools.stringFilter(editable.toString());
                if (!editable.equals(str)) {
                    etLoginPhone.setText(str);
                    etLoginPhone.setSelection(str.length());//设置新的光标所在位置
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick({R.id.btn_login, R.id.tv_reset_pw, R.id.tv_login_forget, R.id.tv_login_register})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                //点击登陆事件
                doLogin();
                break;
            case R.id.tv_reset_pw:
                //点击重置密码
                addFragment(ResetPwFragment.newInstance());
                break;
            case R.id.tv_login_forget:
                //点击忘记密码
                addFragment(ForgetPasswordFragment.newInstance());
                break;
            case R.id.tv_login_register:
                //点击注册
                addFragment(RegisterFragment.newInstance());
                break;

            default:
                break;
        }
    }

    /**
     * 登陆操作
     */
    private void doLogin() {
        phone = etLoginPhone.getText().toString().trim();
        psd = etLoginPassword.getText().toString().trim();
        // Both trimmed values must be non-empty; a password of only spaces trims to "" and gets
        // the phone-or-password toast instead of a request.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(psd)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Name", phone);
            params.put("Pass", psd);
            // The callback's onStart shows the progress dialog, and both onSuccess and onComplete
            // dismiss it.
            requestMaster.doPost("Login_V2", "Login_V2Result", params, new HttpCallBack() {
                @Override
                public void onStart() {
                    showDialog();
                }

                @Override
                public void onSuccess(String json) {
                    dissmissProgressDialog();
                    try {
                        LoginResult loginResult = requestMaster.getResult(json, LoginResult.class);
                        // A DeviceCount of 0 adds the scan screen inside this activity; any other
                        // count, such as 2, starts HomeActivity and finishes the current activity.
                        if (loginResult.DeviceCount == 0) {
                            addFragment(ScanFragment.newInstance());
                        } else {
                            Tools.startNewAcyivity(getActivity(), HomeActivity.class);
                            getActivity().finish();
                        }
                        // The password is not stored, and one kept by an earlier version is removed.
                        sp.edit().putString("LoginName", phone).remove("LoginPsd").putInt("userID", loginResult.userID).apply();
                        // The int user ID is turned into a string, so 57 becomes "57", before it
                        // is handed to setAlias.
                        MyApplication.getApplication().setAlias(loginResult.userID + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Tools.ToastMessage(getActivity(), R.string.Login_Toast_UserOrPsd);
                    }


                }

                @Override
                public void onFail(String error) {
                    try {
                        // The error body is parsed as JSON and its state field picks the message.
                        // Only ERROR_1004 gives the already-bound toast. Any other state, or a
                        // body that is not JSON or has no state, gives the wrong user or password
                        // toast.
                        JSONObject jsonObject = new JSONObject(error);
                        String Step = jsonObject.getString("state");
                        if (Step == null) {
                            Tools.ToastMessage(getActivity(), R.string.Login_Toast_UserOrPsd);
                        } else if (Step.equals(Constant.ERROR_1001)) {
                            Tools.ToastMessage(getActivity(), R.string.Login_Toast_UserOrPsd);
                        } else if (Step.equals(Constant.ERROR_1004)) {
                            Tools.ToastMessage(getActivity(), R.string.Login_Toast_Has_Bind);
                        } else {
                            Tools.ToastMessage(getActivity(), R.string.Login_Toast_UserOrPsd);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Tools.ToastMessage(getActivity(), R.string.Login_Toast_UserOrPsd);
                    }

                }

                @Override
                public void onError(String errorInfo) {

                }

                @Override
                public void onComplete() {
                    // Dismisses the dialog here as well, which covers the failure path where
                    // onFail does not close it.
                    dissmissProgressDialog();
                }


            });
        } else {
            Tools.ToastMessage(getActivity(), R.string.login_Toast_phone_or_psd);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getFocus();

    }

    public void getFocus() {
        // The root view must be focusable in touch mode and hold focus for its OnKeyListener to
        // receive key events; this is set again on each resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of Back acts, and it finishes the host activity rather than
                // removing a fragment. The listener returns true for every key, so all key events
                // reaching this view, including the press of Back, are consumed.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                }
                return true;
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestMaster.cancelHttp();
    }
}
