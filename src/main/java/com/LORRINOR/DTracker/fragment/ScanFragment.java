/*
 * Registers a device by its ID: the user scans a code or types the ID, enters a SIM number, and
 * the ID is checked on the server. CheckIMEIAsynTask runs the check from three places: when the
 * number field gains focus, when a scan result is found on resume, and when the next button is
 * pressed. isClick is set true only by the button, so only that path opens RegisterInfoFragment on
 * success. A successful check writes DeviceID, PhoneNum and SerialNumber to shared preferences.
 * The scanner hands its result back through the rawResult preference, which is cleared on setup,
 * after use and on destroy.
 */
package com.LORRINOR.DTracker.fragment;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.logic.CheckIMEIDAL;
import com.LORRINOR.DTracker.scan.activity.CaptureActivity;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.Tools;
import com.zhy.android.percent.support.PercentLinearLayout;

/**
 * 扫描注册界面
 */
public class ScanFragment extends BaseFragment {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_register_scan)
    Button btnRegisterScan;
    @BindView(R.id.et_scan_ID)
    EditText etScanID;
    @BindView(R.id.et_scan_number)
    EditText etScanNumber;
    @BindView(R.id.pll_sim)
    PercentLinearLayout pllSim;
    /**
     * Set from the fields before a check and saved to preferences when it succeeds.
     */
    private String IMEI = "";
    private String sim = "";
    private CheckIMEIAsynTask checkIMEIAsynTask;

    private CheckIMEIDAL checkIMEIDAL;
    /**
     * Tells whether the running check came from the next button; only then does success open the
     * next screen.
     */
    private boolean isClick = false;


    public static ScanFragment newInstance() {
        return new ScanFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.register_scan_fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {


        // Camera and vibrate permissions are requested only when Tools.getSystemVersion() returns
        // true.
        if (Tools.getSystemVersion()) {
            String[] perms = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.VIBRATE
            };
            ActivityCompat.requestPermissions(getHoldingActivity(), perms, 1);
        }

        tvTitle.setText(getActivity().getResources().getString(R.string.RegisterScan_title));
        // Clears any old scan result so that onResume does not refill the ID field with it.
        MyApplication.getSp().edit().putString("rawResult", "").apply();

        //监听获取焦点
        etScanNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // While the activity is finishing, no check runs and the ID field is emptied
                    // instead.
                    if (!getActivity().isFinishing()) {
                        IMEI = etScanID.getText().toString().trim();
                        // Moving to the number field with an empty ID only shows a toast. With an
                        // ID, the check starts at once with isClick false, so success only stores
                        // the result.
                        if (TextUtils.isEmpty(IMEI)) {
                            Tools.ToastMessage(getActivity(), R.string.Register_Toast_miei);
                        } else {
                            showDialog();
                            isClick = false;
                            checkIMEIAsynTask = new CheckIMEIAsynTask();
                            checkIMEIAsynTask.execute(IMEI);
                        }
                    } else {
                        etScanID.setText("");
                    }
                }
            }
        });
        //过滤特殊字符串
        etScanID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is passed through Tools.stringFilter. If that changes it, setText fires
                // this listener again, but the second pass finds the text unchanged and stops.
                String editable = etScanID.getText().toString();
                String str = Tools.stringFilter(editable.toString());
                if (!editable.equals(str)) {
                    etScanID.setText(str);
                    //设置新的光标所在位置
                    etScanID.setSelection(str.length());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick({R.id.iv_title_back, R.id.btn_register_scan, R.id.btn_scan_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                // When deviceCode is 0, the login screen is opened instead of popping this
                // fragment; the back-key handler in getFocus does the same.
                if (MyApplication.getSp().getInt("deviceCode", -1) == 0) {
                    addFragment(LoginFragment.newInstance());
                } else {
                    removeFragment();
                }

                break;
            case R.id.btn_register_scan:
                // The scan screen returns its result through the rawResult preference, which
                // onResume picks up.
                Tools.startNewAcyivity(getActivity(), CaptureActivity.class);
                break;
            case R.id.btn_scan_next:
                IMEI = etScanID.getText().toString().trim();
                sim = etScanNumber.getText().toString().trim();

                // Both fields must be filled, and an empty ID is reported before an empty number.
                if (TextUtils.isEmpty(IMEI)) {
                    Tools.ToastMessage(getActivity(), R.string.Register_IMEI);
                } else if (TextUtils.isEmpty(sim)) {
                    Tools.ToastMessage(getActivity(), R.string.Register_number);
                } else {
                    isClick = true;
                    checkIMEIAsynTask = new CheckIMEIAsynTask();
                    checkIMEIAsynTask.execute(IMEI);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new scan result fills the ID field and is checked once; it is then cleared, so a later
        // resume keeps what the user typed.
        if (!TextUtils.isEmpty(MyApplication.getSp().getString("rawResult", ""))) {
            etScanID.setText(MyApplication.getSp().getString("rawResult", ""));

            showDialog();
            isClick = false;
            checkIMEIAsynTask = new CheckIMEIAsynTask();
            checkIMEIAsynTask.execute(MyApplication.getSp().getString("rawResult", ""));
            MyApplication.getSp().edit().putString("rawResult", "").apply();
        }
        // Runs on every resume so that the root view holds focus and catches the back key.
        getFocus();
    }

    /**
     * 监听手机返回键
     */
    private void getFocus() {
        try {
            // The root view must be focusable and focused to receive key events.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-up of back acts, so one press is handled once. Returning true
                    // consumes every key event that reaches this view.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (MyApplication.getSp().getInt("deviceCode", -1) == 0) {
                            addFragment(LoginFragment.newInstance());
                        } else {
                            removeFragment();
                        }
                    }
                    return true;
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen resets type and deviceCode and drops any scan result not yet used.
        MyApplication.getSp().edit().putInt("type", 0).putInt("deviceCode", -1).putString("rawResult", "").apply();
    }

    /**
     * 验证IMEI
     */
    private class CheckIMEIAsynTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            checkIMEIDAL = new CheckIMEIDAL();


            // userID is -1 when none has been saved.
            return checkIMEIDAL.getIMEI(strings[0], MyApplication.getSp().getInt("userID", -1));
        }

        @Override
        protected void onPostExecute(String s) {
            //状态码
            String status = checkIMEIDAL.returnstate();
            // A null state is handled like an invalid ID.
            if (status == null) {
                Tools.ToastMessage(getActivity(), R.string.Register_Toast_IMEI);
            } else if (status.equals(Constant.SUCCESS)) {
                // DeviceID and the server's phone number are stored with mainPhone set to false.
                // PhoneNum is then overwritten with the typed SIM number on the next line.
                MyApplication.getSp().edit().putString("DeviceID", String.valueOf(checkIMEIDAL.returnIMEIResult().DeviceID)).putString("PhoneNum", checkIMEIDAL.returnIMEIResult().Phone).putBoolean("mainPhone", false).apply();

                MyApplication.getSp().edit().putString("PhoneNum", sim).apply();

                MyApplication.getSp().edit().putString("SerialNumber", IMEI).apply();
                if (isClick) {
                    addFragment(RegisterInfoFragment.newInstance());
                }

            } else if (status.equals(Constant.ERROR_1009)) {
                Tools.ToastMessage(getActivity(), R.string.device_bind);
            } else if (status.equals(Constant.ERROR_1024)) {
                Tools.ToastMessage(getActivity(), R.string.device_bind);
            } else if (status.equals(Constant.ERROR_1007)) {
                Tools.ToastMessage(getActivity(), R.string.Register_Toast_IMEI);
            } else {
                Tools.ToastMessage(getActivity(), R.string.Register_Toast_IMEI);
            }
            // The dialog is closed on every outcome.
            dissmissProgressDialog();
        }
    }


}
