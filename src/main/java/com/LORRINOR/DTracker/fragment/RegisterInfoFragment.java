/*
 * Registers the current device under a category and a nickname. initView shows a progress dialog
 * and, unless the "mainPhone" preference is true, runs GetDeviceInfoAsyncTask to preselect the
 * category radio button. It also runs GetSendCommandValueAsyncTask to load the stored
 * communication command values into CmdValues. The finish button checks the nickname and starts
 * AddDevicesAsyncTask, which sends serial number, user id, phone, category code and nickname. Each
 * task creates its DAL object in doInBackground and reads that same object's state in
 * onPostExecute. All device identifiers come from the shared preferences held in sp.
 */
package com.LORRINOR.DTracker.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.bin.GetDeviceInfoBin;
import com.LORRINOR.DTracker.logic.AddDevicesDAL;
import com.LORRINOR.DTracker.logic.GetDeviceInfoDAL;
import com.LORRINOR.DTracker.logic.GetSendCommandValueDAL;
import com.LORRINOR.DTracker.logic.SendCommandDAL;
import com.LORRINOR.DTracker.logic.SendTelephoneBookVoiceDAL;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备信息
 */

public class RegisterInfoFragment extends BaseFragment {

    @BindView(R.id.rb_people)
    RadioButton rbPeople;
    @BindView(R.id.rb_goods)
    RadioButton rbGoods;
    @BindView(R.id.rb_pet)
    RadioButton rbPet;
    @BindView(R.id.rg_register_info)
    RadioGroup rgRegisterInfo;
    @BindView(R.id.et_RegisterInfo_nickname)
    EditText etRegisterInfoNickname;
    @BindView(R.id.et_RegisterInfo_number)
    EditText etRegisterInfoNumber;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private GetDeviceInfoDAL getDeviceInfoDAL;
    private GetDeviceInfoBin getDeviceInfoBin;
    private GetSendCommandValueDAL getSendCommandValueDAL;
    private AddDevicesDAL addDevicesDAL;
    private SendCommandDAL sendCommandDAL;
    private SendTelephoneBookVoiceDAL sendTelephoneBookVoiceDAL;
    private GetDeviceInfoAsyncTask getDeviceInfoAsyncTask;
    private GetSendCommandValueAsyncTask getSendCommandValueAsyncTask;
    private AddDevicesAsyncTask addDevicesAsyncTask;
    private SendCommandAsyncTask sendCommandAsyncTask;
    private SendTelephoneBookVoiceAsyncTask sendTelephoneBookVoiceAsyncTask;

    private String nickname, CmdValue, position;
    /**
     * code is the category sent to AddDevicesDAL: 1 people, 2 pet, 3 goods; it starts at 2 (pet)
     * until a radio button is checked. type drives the chaining in SendCommandAsyncTask.
     */
    private int type, code = 2;
    private List<String> CmdValues, codeNumber;
    private SharedPreferences sp;

    public static RegisterInfoFragment newInstance() {
        return new RegisterInfoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.register_info_fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The dialog opened here is closed by dissmissProgressDialog in either
        // GetDeviceInfoAsyncTask or GetSendCommandValueAsyncTask.
        showDialog();
        tvTitle.setText(getActivity().getResources().getString(R.string.RegisterInfo_Title));
        sp = MyApplication.getSp();
        if (!sp.getBoolean("mainPhone", false)) {
            getDeviceInfoAsyncTask = new GetDeviceInfoAsyncTask();
            getDeviceInfoAsyncTask.execute();
        }
        // The phone field is only prefilled from the "PhoneNum" preference; AddDevicesAsyncTask
        // reads the phone from preferences, not from this field.
        etRegisterInfoNumber.setText(sp.getString("PhoneNum", ""));
        rgRegisterInfo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Besides setting code, each case colours the chosen button with login_text and
                // resets the other two to black, so only one label is highlighted at a time.
                switch (i) {
                    case R.id.rb_people:
                        code = 1;
                        rbGoods.setTextColor(Color.BLACK);
                        rbPet.setTextColor(Color.BLACK);
                        rbPeople.setTextColor(getActivity().getResources().getColor(R.color.login_text));
                        break;
                    case R.id.rb_pet:
                        code = 2;
                        rbGoods.setTextColor(Color.BLACK);
                        rbPet.setTextColor(getActivity().getResources().getColor(R.color.login_text));
                        rbPeople.setTextColor(Color.BLACK);
                        break;
                    case R.id.rb_goods:
                        code = 3;
                        rbGoods.setTextColor(getActivity().getResources().getColor(R.color.login_text));
                        rbPet.setTextColor(Color.BLACK);
                        rbPeople.setTextColor(Color.BLACK);
                        break;
                }
            }
        });
        CmdValues = new ArrayList<>();
        codeNumber = new ArrayList<>();
        // Fills codeNumber with the strings "1" through "25" (25 entries, since the loop stops
        // before 26).
        for (int i = 1; i < 26; i++) {
            codeNumber.add(i + "");
        }
        getSendCommandValueAsyncTask = new GetSendCommandValueAsyncTask();
        getSendCommandValueAsyncTask.execute();
    }

    @OnClick({R.id.btn_RegisterInfo_finish, R.id.iv_title_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                removeFragment();
                break;
            case R.id.btn_RegisterInfo_finish:
                // The nickname is trimmed first, so input of only spaces counts as empty and shows
                // the toast instead of starting the request.
                nickname = etRegisterInfoNickname.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    Tools.ToastMessage(getActivity(), R.string.RegisterInfo_Toast_void);
                } else {
                    showDialog();
                    addDevicesAsyncTask = new AddDevicesAsyncTask();
                    addDevicesAsyncTask.execute();
                }
                break;
        }
    }


    private class GetDeviceInfoAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            getDeviceInfoDAL = new GetDeviceInfoDAL();
            return getDeviceInfoDAL.getDeviceInfo(sp.getString("SerialNumber", ""));
        }

        @Override
        protected void onPostExecute(String result) {
            // The DAL state is read only when the call did not return "NetworkError"; the dialog
            // is dismissed in both cases.
            if (!result.equals("NetworkError")) {
                if (getDeviceInfoDAL.returnstate().equals(Constant.SUCCESS)) {
                    getDeviceInfoBin = getDeviceInfoDAL.returnResult();
                    // DeviceType "1" selects people and "2" selects pet; any other value falls to
                    // goods. Checking a button also fires the group listener in initView, which
                    // sets code to the matching value.
                    if (getDeviceInfoBin.DeviceType.equals("1")) {
                        rbPeople.setChecked(true);
                        rbPeople.setTextColor(getActivity().getResources().getColor(R.color.login_text));
                    } else if (getDeviceInfoBin.DeviceType.equals("2")) {
                        rbPet.setChecked(true);
                        rbPet.setTextColor(getActivity().getResources().getColor(R.color.login_text));
                    } else {
                        rbGoods.setChecked(true);
                        rbGoods.setTextColor(getActivity().getResources().getColor(R.color.login_text));
                    }
                }
            }
            dissmissProgressDialog();
        }
    }

    private class SendTelephoneBookVoiceAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            sendTelephoneBookVoiceDAL = new SendTelephoneBookVoiceDAL();
            // DeviceID is stored as a string preference and parsed to int here; strings[0] is the
            // name and strings[1] is parsed as the integer position.
            return sendTelephoneBookVoiceDAL.sendTelephoneBookVoice(sp.getString("SerialNumber", ""), Integer.parseInt(sp.getString("DeviceID", "")), strings[0], Integer.parseInt(strings[1]));
        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.equals("NetworkError")) {
                if (sendTelephoneBookVoiceDAL.returnstate().equals(Constant.SUCCESS)) {
                }
            }
        }
    }

    private class GetSendCommandValueAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            getSendCommandValueDAL = new GetSendCommandValueDAL();
            return getSendCommandValueDAL.getSendCommandValue(Integer.valueOf(sp.getString("DeviceID", "")), Constant.COMMUNICATION);
        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.equals("NetworkError")) {
                if (getSendCommandValueDAL.returnstate().equals(Constant.SUCCESS)) {
                    CmdValues.clear();
                    CmdValue = getSendCommandValueDAL.returnCommandValue();
                    if (!TextUtils.isEmpty(CmdValue)) {
                        // split takes a regex, so the pipe must be escaped to be taken literally;
                        // "a|b|c" gives the three entries "a", "b" and "c". A null or empty value
                        // leaves CmdValues empty after the clear above.
                        String[] value = CmdValue.split("\\|");
                        for (int i = 0; i < value.length; i++) {
                            CmdValues.add(value[i]);
                        }
                    }
                } else if (getSendCommandValueDAL.returnstate().equals(Constant.ERROR_1013)) {
                }
            }
            dissmissProgressDialog();
        }
    }

    private class SendCommandAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            sendCommandDAL = new SendCommandDAL();
            // Arguments are passed in reverse: strings[0] is the command value and strings[1] the
            // command type. For example, execute("x", COMMUNICATION) sends type COMMUNICATION with
            // value "x".
            return sendCommandDAL.sendCommand(sp.getString("SerialNumber", ""), Integer.valueOf(sp.getString("DeviceID", "")), strings[1], strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.equals("NetworkError")) {
                // ERROR_1012 is handled the same as success, so the chain continues for either
                // state.
                if (sendCommandDAL.returnstate().equals(Constant.SUCCESS) || sendCommandDAL.returnstate().equals(Constant.ERROR_1012)) {
                    // With type 1 a second COMMUNICATION command is sent with value
                    // "position,LoginName,LoginName". type becomes 2 before that task's
                    // onPostExecute can run on the UI thread, so the second completion takes the
                    // else branch and sends the telephone book voice with LoginName and position.
                    if (type == 1) {
                        sendCommandAsyncTask = new SendCommandAsyncTask();
                        sendCommandAsyncTask.execute(position + "," + sp.getString("LoginName", "") + "," + sp.getString("LoginName", ""), Constant.COMMUNICATION);
                        type = 2;
                    } else {
                        sendTelephoneBookVoiceAsyncTask = new SendTelephoneBookVoiceAsyncTask();
                        sendTelephoneBookVoiceAsyncTask.execute(sp.getString("LoginName", ""), position);
                    }
                }
                dissmissProgressDialog();
            }
        }
    }


    private class AddDevicesAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            addDevicesDAL = new AddDevicesDAL();
            // userID defaults to -1 and the string preferences default to empty when they are
            // absent. code and nickname are the fields set by the radio listener and onClick.
            return addDevicesDAL.addDevices(sp.getString("SerialNumber", ""),
                    sp.getInt("userID", -1), sp.getString("PhoneNum", ""), code, nickname);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissing before the result check closes the dialog on a network error as well.
            dissmissProgressDialog();
            if (!result.equals("NetworkError")) {
                if (addDevicesDAL.returnstate().equals(Constant.SUCCESS)) {
                    // On success the nickname and setType 1 are saved, and then both the fragment
                    // and its host activity are closed.
                    sp.edit().putString("Nickname", nickname).putInt("setType", 1).apply();
                    Tools.ToastMessage(getActivity(), R.string.Register_Toast_addDevice_success);
                    removeFragment();
                    getActivity().finish();
                } else {
                    Tools.ToastMessage(getActivity(), R.string.Register_Toast_addDevice_fail);
                }
            }
        }
    }

}
