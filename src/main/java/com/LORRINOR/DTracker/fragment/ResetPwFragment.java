/*
 * Resets a device password by IMEI. The user types the IMEI or opens CaptureActivity with extra
 * msg=2, states whether the device has a phone, and enters the number only when it does. The
 * confirm button checks the input and posts IMEI, PhoneNum and IsHavePhone to "ResetPassword"
 * through the RequestMaster instance; the callback drives the dialog and the result toasts.
 * onResume copies a non-empty "rawResult" preference into the IMEI field, and onPause blanks that
 * preference so the same value is not applied again on a later resume. A key listener on the root
 * view finishes the activity on back.
 */
package com.LORRINOR.DTracker.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.net.HttpCallBack;
import com.LORRINOR.DTracker.net.RequestMaster;
import com.LORRINOR.DTracker.scan.activity.CaptureActivity;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class ResetPwFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.iv_title_back)
    ImageView iv_title_back;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.et_resetpw_imei)
    EditText et_resetpw_imei;
    @BindView(R.id.et_resetpw_phone)
    EditText et_resetpw_phone;
    @BindView(R.id.rg_sel)
    RadioGroup rg_sel;
    @BindView(R.id.ll_resetpw_phone)
    LinearLayout ll_resetpw_phone;
    @BindView(R.id.btn_resetpw_confirm)
    Button btn_resetpw_confirm;
    @BindView(R.id.iv_scan)
    ImageView iv_scan;

    /**
     * Sent as IsHavePhone; it starts as "0", so until rb_yes is checked the phone number is not
     * required and is sent empty.
     */
    private String isHavePhone = "0";
    final RequestMaster requestMaster = RequestMaster.getInstance();
    private SharedPreferences sp;

    public static ResetPwFragment newInstance() {
        return new ResetPwFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reset_pw;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The camera and vibrate permissions are requested (request code 1) only when
        // Tools.getSystemVersion() returns true.
        if (Tools.getSystemVersion()) {
            String[] perms = {Manifest.permission.CAMERA, Manifest.permission.VIBRATE};
            ActivityCompat.requestPermissions(getHoldingActivity(), perms, 1);
        }
        sp = MyApplication.getSp();
        tv_title.setText(R.string.Reset_pw_Title);
        setListener();
    }

    private void setListener() {
        iv_title_back.setOnClickListener(this);
        btn_resetpw_confirm.setOnClickListener(this);
        iv_scan.setOnClickListener(this);
        et_resetpw_imei.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is run through Tools.stringFilter and written back only if the filter
                // changed it. setText calls this listener again, but on that pass the text already
                // equals its filtered form, so the recursion stops after one round.
                String editable = et_resetpw_imei.getText().toString();
                String str = Tools.stringFilter(editable.toString());
                if (!editable.equals(str)) {
                    et_resetpw_imei.setText(str);
                    //设置新的光标所在位置
                    et_resetpw_imei.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        rg_sel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_no:
                        isHavePhone = "0";
                        // Choosing "no" hides the phone row; choosing "yes" shows it and makes the
                        // number required.
                        ll_resetpw_phone.setVisibility(View.GONE);
                        break;
                    case R.id.rb_yes:
                        isHavePhone = "1";
                        ll_resetpw_phone.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The intent is only used by the scan case.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_title_back:
                removeFragment();
                break;
            case R.id.btn_resetpw_confirm:
                resetPw();
                break;
            case R.id.iv_scan:
                intent.putExtra("msg", 2);
                intent.setClass(getActivity(), CaptureActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void resetPw() {
        String imei = et_resetpw_imei.getText().toString().trim();
        String phone = et_resetpw_phone.getText().toString().trim();
        if (TextUtils.isEmpty(imei)) {
            Tools.ToastMessage(getActivity(), R.string.Reset_pw_IMET_hint);
        } else {
            // With IsHavePhone "1" an empty phone stops the request after a toast. Otherwise the
            // phone is forced to "", so a number left in the hidden field (for example "123") is
            // not sent.
            if (isHavePhone.equals("1")) {
                if (TextUtils.isEmpty(phone)) {
                    Tools.ToastMessage(getActivity(), R.string.Reset_pw_before_phone_hint);
                    return;
                }
            } else
                phone = "";

            Map<String, String> params = new HashMap<>();
            params.put("IMEI", imei);
            params.put("PhoneNum", phone);
            params.put("IsHavePhone", isHavePhone);

            // onStart shows the dialog and onComplete dismisses it. onError reports the failure.
            requestMaster.doPost("ResetPassword", "ResetPasswordResult", params, new HttpCallBack() {
                @Override
                public void onStart() {
                    showDialog();
                }

                @Override
                public void onSuccess(String result) {
                    Tools.ToastMessage(getActivity(), R.string.Reset_ok);
                }

                @Override
                public void onFail(String result) {
                    Tools.ToastMessage(getActivity(), R.string.Reset_fail);
                }

                @Override
                public void onError(String errorInfo) {
                    Tools.ToastMessage(getActivity(), R.string.Reset_fail);
                }

                @Override
                public void onComplete() {
                    dissmissProgressDialog();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // "rawResult" is read twice, once to test for empty and once to set the text; an empty
        // value leaves whatever is already in the field.
        if (!TextUtils.isEmpty(sp.getString("rawResult", ""))) {
            et_resetpw_imei.setText(sp.getString("rawResult", ""));
        }
        getFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        MyApplication.getSp().edit().putString("rawResult", "").apply();
    }

    public void getFocus() {
        // The root view must be focusable in touch mode and hold focus, or the key listener below
        // receives no events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The listener returns true for every key event it receives, so all of them are
                // consumed; only the release of BACK finishes the activity.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        getActivity().finish();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // requestMaster comes from RequestMaster.getInstance(), so cancelHttp is called on that
        // shared instance when the fragment is destroyed.
        requestMaster.cancelHttp();
    }
}
