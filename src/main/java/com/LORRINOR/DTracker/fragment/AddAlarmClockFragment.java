/*
 * Edits or adds one alarm entry and sends the whole alarm list to the device as one command
 * string. newInstance passes in two arguments: CmdValue, the full list with entries joined by '@',
 * and CmdValues, the entry being edited, which is empty when adding. initView restores that
 * entry's time and days into the views. The checkbox listener and the time picker keep time and
 * Value1 to Value7 current, and the save click builds the new list and hands it to
 * SendCommandAsyncTask, which sends it with the stored serial number and device ID.
 */
package com.LORRINOR.DTracker.fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.logic.SendCommandDAL;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.Tools;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddAlarmClockFragment extends BaseFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.cb_itme_1)
    CheckBox cbItme1;
    @BindView(R.id.cb_itme_2)
    CheckBox cbItme2;
    @BindView(R.id.cb_itme_3)
    CheckBox cbItme3;
    @BindView(R.id.cb_itme_4)
    CheckBox cbItme4;
    @BindView(R.id.cb_itme_5)
    CheckBox cbItme5;
    @BindView(R.id.cb_itme_6)
    CheckBox cbItme6;
    @BindView(R.id.cb_itme_7)
    CheckBox cbItme7;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_start_min)
    TextView tvStartMin;

    private DatePickDialog dialog;
    private SharedPreferences sp;
    private SendCommandAsyncTask sendCommandAsyncTask;
    private SendCommandDAL sendCommandDAL;
    private SimpleDateFormat timeValues;
    /**
     * Full alarm list: entries joined by '@', each 'HHmm,days,1', with the first one led by two
     * extra comma fields, as in '1,2,0700,12,1@0800,3,1'.
     */
    private String CmdValue;
    /**
     * Entry being edited, compared as a whole string with each '@' part of CmdValue; when it is
     * empty or null, a new entry is added instead.
     */
    private String CmdValues;
    /**
     * Rebuilt from scratch on each save click.
     */
    private StringBuffer stringBuffer;
    private List<CheckBox> boxes;
    /**
     * Chosen time as four digits HHmm; it stays 0000 if neither a stored entry nor the picker sets
     * it.
     */
    private String time = "0000";
    /**
     * Value1 to Value7 each hold the day digit of a checked box or an empty string; joined in
     * order they form the days field, so boxes 2 and 5 give '25'.
     */
    private String Value1 = "";
    private String Value2 = "";
    private String Value3 = "";
    private String Value4 = "";
    private String Value5 = "";
    private String Value6 = "";
    private String Value7 = "";
    private String values;

    /**
     * Both strings go into the fragment's arguments Bundle and are read back in onCreate.
     */
    public static AddAlarmClockFragment newInstance(String CmdValue, String CmdValues) {
        Bundle args = new Bundle();
        AddAlarmClockFragment fragment = new AddAlarmClockFragment();
        args.putSerializable("CmdValue", CmdValue);
        args.putSerializable("CmdValues", CmdValues);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            CmdValue = (String) getArguments().getSerializable("CmdValue");
            CmdValues = (String) getArguments().getSerializable("CmdValues");
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        showDialog();
        sp = MyApplication.getSp();
        tvTitle.setText(getActivity().getResources().getString(R.string.Alarm_Clock_add));
        boxes = new ArrayList<>();
        // HHmm gives a zero-padded 24-hour time, so a time set by the picker has four digits.
        timeValues = new SimpleDateFormat("HHmm");
        // The listener is attached before the stored days are checked below, so restoring a box
        // also fills its Value field; in the other order, saving without touching the boxes would
        // see no days.
        cbItme1.setOnCheckedChangeListener(listener);
        cbItme2.setOnCheckedChangeListener(listener);
        cbItme3.setOnCheckedChangeListener(listener);
        cbItme4.setOnCheckedChangeListener(listener);
        cbItme5.setOnCheckedChangeListener(listener);
        cbItme6.setOnCheckedChangeListener(listener);
        cbItme7.setOnCheckedChangeListener(listener);
        boxes.add(cbItme1);
        boxes.add(cbItme2);
        boxes.add(cbItme3);
        boxes.add(cbItme4);
        boxes.add(cbItme5);
        boxes.add(cbItme6);
        boxes.add(cbItme7);
        // A new entry has nothing to restore: the views keep their layout defaults and time stays
        // 0000.
        if (!TextUtils.isEmpty(CmdValues)) {
            String[] split = CmdValues.split(",");
            // More than three fields means CmdValues is the first entry with its two leading
            // fields, so time and days sit at index 2 and 3; otherwise they sit at 0 and 1.
            if (split.length > 3) {
                // Each day digit d checks box d-1, so "135" checks boxes 1, 3 and 5, and digits
                // must be 1 to 7. Indexing from 1 skips the space put before the characters.
                String[] split1 = (" " + split[3]).split("");
                for (int i = 1; i < split1.length; i++) {
                    boxes.get(Integer.parseInt(split1[i]) - 1).setChecked(true);
                }
                time = split[2];
                // For time '0730', Time holds the space and then 0, 7, 3, 0, so the hour view
                // shows 07 and the minute view 30; the time must have at least four characters.
                String[] Time = (" " + split[2]).split("");
                tvStartTime.setText(Time[1] + Time[2]);
                tvStartMin.setText(Time[3] + Time[4]);
            } else {
                String[] split1 = (" " + split[1]).split("");
                for (int i = 1; i < split1.length; i++) {
                    boxes.get(Integer.parseInt(split1[i]) - 1).setChecked(true);
                }
                time = split[0];
                String[] Time = (" " + split[0]).split("");
                tvStartTime.setText(Time[1] + Time[2]);
                tvStartMin.setText(Time[3] + Time[4]);
            }
        }
        dissmissProgressDialog();
    }

    /**
     * Sets or clears the day digit for the box that changed; the box id, not its place in boxes,
     * picks the field.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.cb_itme_1:
                    if (b == true) {
                        Value1 = "1";
                    } else {
                        Value1 = "";
                    }
                    break;
                case R.id.cb_itme_2:
                    if (b == true) {
                        Value2 = "2";
                    } else {
                        Value2 = "";
                    }
                    break;
                case R.id.cb_itme_3:
                    if (b == true) {
                        Value3 = "3";
                    } else {
                        Value3 = "";
                    }
                    break;
                case R.id.cb_itme_4:
                    if (b == true) {
                        Value4 = "4";
                    } else {
                        Value4 = "";
                    }
                    break;
                case R.id.cb_itme_5:
                    if (b == true) {
                        Value5 = "5";
                    } else {
                        Value5 = "";
                    }
                    break;
                case R.id.cb_itme_6:
                    if (b == true) {
                        Value6 = "6";
                    } else {
                        Value6 = "";
                    }
                    break;
                case R.id.cb_itme_7:
                    if (b == true) {
                        Value7 = "7";
                    } else {
                        Value7 = "";
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.add_alarm_clock_fragment;
    }

    @OnClick({R.id.iv_title_back, R.id.btn_interferece_free, R.id.pll_time})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                removeFragment();
                break;
            case R.id.btn_interferece_free:
                // Saving is refused with a toast when no day is checked.
                if (TextUtils.isEmpty(Value1) && TextUtils.isEmpty(Value2) && TextUtils.isEmpty(Value3) &&
                        TextUtils.isEmpty(Value4) && TextUtils.isEmpty(Value5) && TextUtils.isEmpty(Value6) &&
                        TextUtils.isEmpty(Value7)) {
                    Tools.ToastMessage(getActivity(), R.string.InterferenceFreeSettings_Toast_day);
                } else {
                    // New entry text: time 0730 with boxes 1, 3 and 5 checked gives '0730,135,1'.
                    values = time + "," + Value1 + Value2 + Value3 + Value4
                            + Value5 + Value6 + Value7 + "," + "1";
                    stringBuffer = new StringBuffer();
                    // Editing: rebuilds CmdValue with values in place of each part equal to
                    // CmdValues, keeping the other parts in their order.
                    if (!TextUtils.isEmpty(CmdValues)) {
                        String[] split = CmdValue.split("@");
                        for (int i = 0; i < split.length; i++) {
                            if (split[i].equals(CmdValues)) {
                                // A matching first part keeps its two leading fields, so
                                // '1,2,0700,12,1' changed to 0900 becomes '1,2,0900,12,1'.
                                if (i == 0) {
                                    stringBuffer.append(split[i].split(",")[0] + "," + split[i].split(",")[1] + "," + values + "@");
                                } else {
                                    stringBuffer.append(values + "@");
                                }
                            } else {
                                stringBuffer.append(split[i] + "@");
                            }
                        }
                        // Drops the '@' appended after the last part.
                        stringBuffer.replace(stringBuffer.length() - 1, stringBuffer.length(), "");
                        showDialog();
                        sendCommandAsyncTask = new SendCommandAsyncTask();
                        sendCommandAsyncTask.execute(stringBuffer.toString());
                    } else if (!TextUtils.isEmpty(CmdValue)) {
                        String[] split = CmdValue.split("@");
                        // Only a first part with more than two fields carries an entry after the
                        // leading pair; with '1,1,0700,12,1' the buffer becomes '0700,12,1@'.
                        if (split[0].split(",").length > 2) {
                            stringBuffer.append(split[0].split(",")[2] + "," + split[0].split(",")[3] + "," +
                                    split[0].split(",")[4] + "@");
                            for (int i = 1; i < split.length; i++) {
                                stringBuffer.append(split[i] + "@");
                            }
                        }
                        showDialog();
                        sendCommandAsyncTask = new SendCommandAsyncTask();
                        // Continuing that example with values '0900,3,1', the command is
                        // '1,2,0700,12,1@0900,3,1'; the second leading field must parse as an int.
                        sendCommandAsyncTask.execute(split[0].split(",")[0] + "," + (Integer.parseInt(split[0].split(",")[1]) + 1) + "," + stringBuffer.toString() + values);
                    } else {
                        // With no list yet, the new entry is sent alone behind the leading fields
                        // 1,1.
                        showDialog();
                        sendCommandAsyncTask = new SendCommandAsyncTask();
                        sendCommandAsyncTask.execute("1,1," + values);
                    }
                }
                break;
            case R.id.pll_time:
                showTime(DateType.TYPE_HM);
                break;
        }
    }

    /**
     * Sends the command off the UI thread; onPostExecute reads the state of the sendCommandDAL
     * that doInBackground filled.
     */
    private class SendCommandAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            sendCommandDAL = new SendCommandDAL();
            // SerialNumber and DeviceID come from shared preferences; DeviceID must be stored as a
            // numeric string, since Integer.valueOf throws on the empty default.
            return sendCommandDAL.sendCommand(sp.getString("SerialNumber", ""),
                    Integer.valueOf(sp.getString("DeviceID", "")),
                    Constant.AlarmClock, strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // On a network error the fragment stays open; otherwise it closes whatever the state,
            // with a toast only for success or ERROR_1012, and the progress dialog is dismissed in
            // every case.
            if (!s.equals("NetworkError")) {
                if (sendCommandDAL.returnstate().equals(Constant.SUCCESS)) {
                    Tools.ToastMessage(getActivity(), R.string.InterferenceFreeSettings_create);
                } else if (sendCommandDAL.returnstate().equals(Constant.ERROR_1012)) {
                    Tools.ToastMessage(getActivity(), R.string.Toast_Offline);
                }
                removeFragment();
            }
            dissmissProgressDialog();
        }
    }

    /**
     * Opens the picker in the given mode; on confirm the chosen moment becomes HHmm in time and is
     * split across the hour and minute views, so 7:05 gives 0705, shown as 07 and 05.
     */
    private void showTime(DateType type) {
        dialog = new DatePickDialog(getActivity());
        //设置上下年分限制
        dialog.setYearLimt(20);
        //设置标题
        dialog.setTitle(getActivity().getResources().getString(R.string.Date_time));
        //设置类型
        dialog.setType(type);
        //设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        //设置选择回调
        dialog.setOnChangeLisener(null);
        //设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                time = timeValues.format(date);
                String[] split = (" " + time).split("");
                tvStartTime.setText(split[1] + split[2]);
                tvStartMin.setText(split[3] + split[4]);
            }
        });

        dialog.show();
    }
}
