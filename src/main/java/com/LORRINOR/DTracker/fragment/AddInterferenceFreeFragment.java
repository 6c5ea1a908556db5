/*
 * Edits a schedule of checked week days plus a start and end time, and sends it as a command
 * string for the stored device. The caller passes the full comma-separated list in CmdValue and,
 * when editing, the single entry being changed in CmdValues, shaped as day digits, "|", start
 * HHmm, "@", end HHmm (e.g. "135|0800@1200"). initView restores that entry into the checkboxes and
 * time fields. The checkbox listener keeps Value1..Value7 in step with the boxes, and the time
 * picker sets startTime/endTime. onClick checks these, builds the new list and hands it to
 * SendCommandAsyncTask, whose result decides whether the fragment closes.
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

public class AddInterferenceFreeFragment extends BaseFragment {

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
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_start_min)
    TextView tvStartMin;
    @BindView(R.id.tv_end_min)
    TextView tvEndMin;
    /**
     * Whole comma-separated command list from the caller; empty or null when there is none yet.
     */
    private String CmdValue;

    private DatePickDialog dialog;
    private SimpleDateFormat sdf;
    private SendCommandAsyncTask sendCommandAsyncTask;
    private SendCommandDAL sendCommandDAL;
    private String time;
    private SharedPreferences sp;
    private String values;
    /**
     * Entry being edited; a non-empty value switches both initView and the save button into edit
     * mode.
     */
    private String CmdValues;
    //用来存储选中的星期
    private String Value1 = "";
    private String Value2 = "";
    private String Value3 = "";
    private String Value4 = "";
    private String Value5 = "";
    private String Value6 = "";
    private String Value7 = "";
    //开始与结束时间
    private String startTime = "0000";
    private String endTime = "0000";
    /**
     * Index i holds the box for day digit i+1, so a digit from a saved entry maps straight to its
     * box.
     */
    private List<CheckBox> boxes;
    private StringBuffer stringBuffer;


    /**
     * Android recreates fragments through a public no-argument constructor, so arguments go
     * through newInstance instead.
     */
    public AddInterferenceFreeFragment() {

    }

    /**
     * param1 becomes CmdValue and param2 CmdValues; pass an empty or null param2 to add a new
     * entry.
     */
    public static AddInterferenceFreeFragment newInstance(String param1, String param2) {
        Bundle args = new Bundle();
        AddInterferenceFreeFragment fragment = new AddInterferenceFreeFragment();
        args.putSerializable("CmdValue", param1);
        args.putSerializable("CmdValues", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.CmdValue = (String) getArguments().getSerializable("CmdValue");
            this.CmdValues = (String) getArguments().getSerializable("CmdValues");
        }
    }

    /**
     * Listeners are attached before the saved entry is restored, so setChecked below also fills
     * Value1..Value7 through the listener.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        sp = MyApplication.getSp();
        tvTitle.setText(getActivity().getResources().getString(R.string.AddInterferenceFree_title));
        sdf = new SimpleDateFormat("HHmm");
        boxes = new ArrayList<>();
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

        if (!TextUtils.isEmpty(CmdValues)) {
            String[] split = CmdValues.split("\\|");
            // The loop starts at 1 because a space is put in slot 0, before the digits.
            String[] split1 = (" " + split[0]).split("");
            for (int i = 1; i < split1.length; i++) {
                // Each digit d checks box d-1: for "135" boxes 1, 3 and 5 are checked.
                boxes.get(Integer.parseInt(split1[i]) - 1).setChecked(true);
            }
            String[] Time = split[1].split("@");
            startTime = Time[0];
            endTime = Time[1];
            // hours holds the characters of the start time and minute those of the end time; with
            // the leading space, slots 1-2 are the hour and 3-4 the minute, e.g. "0830" shows "08"
            // and "30".
            String[] hours = (" " + Time[0]).split("");
            String[] minute = (" " + Time[1]).split("");
            tvStartTime.setText(hours[1] + hours[2]);
            tvStartMin.setText(hours[3] + hours[4]);
            tvEndTime.setText(minute[1] + minute[2]);
            tvEndMin.setText(minute[3] + minute[4]);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.add_interference_free_fragment;
    }

    @OnClick({R.id.btn_interferece_free, R.id.pll_start_time, R.id.pll_end_time, R.id.iv_title_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_interferece_free:
                // With no day checked nothing is sent; only a toast is shown.
                if (TextUtils.isEmpty(Value1) && TextUtils.isEmpty(Value2) && TextUtils.isEmpty(Value3)
                        && TextUtils.isEmpty(Value4) && TextUtils.isEmpty(Value5) && TextUtils.isEmpty(Value6)
                        && TextUtils.isEmpty(Value7)) {
                    Tools.ToastMessage(getActivity(), R.string.InterferenceFreeSettings_Toast_day);
                } else {
                    // Times are compared as HHmm integers ("0800" is 800), so the end must be
                    // strictly later on the same day: 2200 to 0600 is rejected, and the default
                    // 0000/0000 is rejected until a time is picked.
                    if (Integer.valueOf(endTime) < Integer.valueOf(startTime) || Integer.valueOf(endTime).intValue() == Integer.valueOf(startTime).intValue()) {
                        Tools.ToastMessage(getActivity(), R.string.InterferenceFreeSettings_Toast_time);
                    } else {
                        // Day digits always come out in ascending order because of the fixed
                        // concatenation: days 3 and 1 with 08:00-12:00 give "13|0800@1200".
                        values = Value1 + Value2 + Value3 + Value4 + Value5 + Value6 + Value7 + "|" + startTime + "@" + endTime;
                        // Edit mode rebuilds the list, putting the new entry in place of each item
                        // equal to CmdValues; other items are kept in order.
                        if (!TextUtils.isEmpty(CmdValues)) {
                            stringBuffer = new StringBuffer();
                            String[] split = CmdValue.split(",");
                            for (int i = 0; i < split.length; i++) {
                                if (split[i].equals(CmdValues)) {
                                    stringBuffer.append(values + ",");
                                } else {
                                    stringBuffer.append(split[i] + ",");
                                }
                            }
                            // Drops the trailing comma added after the last item, e.g.
                            // "1,2,24|0900@1000," becomes "1,2,24|0900@1000".
                            stringBuffer.replace(stringBuffer.length() - 1, stringBuffer.length(), "");
                            showDialog();
                            sendCommandAsyncTask = new SendCommandAsyncTask();
                            sendCommandAsyncTask.execute(stringBuffer.toString());
                            return;
                        }
                        // Adding to an existing list: the item at index 1 is raised by one and the
                        // new entry appended. "1,2,135|0800@1200" becomes "1,3,135|0800@1200," +
                        // values.
                        if (!TextUtils.isEmpty(CmdValue)) {
                            String[] split = CmdValue.split(",");
                            stringBuffer = new StringBuffer();
                            for (int i = 0; i < split.length; i++) {
                                if (i == 1) {
                                    stringBuffer.append(Integer.parseInt(split[i]) + 1 + ",");
                                } else {
                                    stringBuffer.append(split[i] + ",");
                                }
                            }
                            showDialog();
                            sendCommandAsyncTask = new SendCommandAsyncTask();
                            // The loop left a trailing comma, so the new entry is joined directly
                            // after it.
                            sendCommandAsyncTask.execute(stringBuffer.toString() + values);
                            return;
                        }
                        showDialog();
                        sendCommandAsyncTask = new SendCommandAsyncTask();
                        // No list yet: the new entry is sent after the prefix "1,1,".
                        sendCommandAsyncTask.execute("1,1," + values);
                    }
                }
                break;
            case R.id.pll_start_time:
                showTime(DateType.TYPE_HM, 0);
                break;
            case R.id.pll_end_time:
                showTime(DateType.TYPE_HM, 1);
                break;
            case R.id.iv_title_back:
                removeFragment();
                break;
        }
    }

    /**
     * Maps each box id to its day digit, storing the digit when checked and "" when unchecked, so
     * the save button can test and join Value1..Value7.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.cb_itme_1:
                    if (b) {
                        Value1 = "1";
                    } else {
                        Value1 = "";
                    }
                    break;
                case R.id.cb_itme_2:
                    if (b) {
                        Value2 = "2";
                    } else {
                        Value2 = "";
                    }
                    break;
                case R.id.cb_itme_3:
                    if (b) {
                        Value3 = "3";
                    } else {
                        Value3 = "";
                    }
                    break;
                case R.id.cb_itme_4:
                    if (b) {
                        Value4 = "4";
                    } else {
                        Value4 = "";
                    }
                    break;
                case R.id.cb_itme_5:
                    if (b) {
                        Value5 = "5";
                    } else {
                        Value5 = "";
                    }
                    break;
                case R.id.cb_itme_6:
                    if (b) {
                        Value6 = "6";
                    } else {
                        Value6 = "";
                    }
                    break;
                case R.id.cb_itme_7:
                    if (b) {
                        Value7 = "7";
                    } else {
                        Value7 = "";
                    }
                    break;
            }
        }
    };

    /**
     * 选择开始或结束时间
     *
     * @param type  选择器类型
     * @param model 0为开始时间，其它为结束时间
     */
    private void showTime(DateType type, final int model) {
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
                // "HHmm" yields four digits, e.g. 21:05 becomes "2105", shown as "21" and "05" and
                // stored as the start or end time.
                time = sdf.format(date);
                String[] split = (" " + time).split("");
                // model 0 updates the start fields; any other value updates the end fields.
                if (model == 0) {
                    tvStartTime.setText(split[1] + split[2]);
                    tvStartMin.setText(split[3] + split[4]);
                    startTime = time;
                } else {
                    tvEndTime.setText(split[1] + split[2]);
                    tvEndMin.setText(split[3] + split[4]);
                    endTime = time;
                }
            }
        });
        dialog.show();
    }

    //写命令的异步方法
    private class SendCommandAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Kept in a field so onPostExecute can read returnstate() from the same instance that
            // sent the command.
            sendCommandDAL = new SendCommandDAL();
            return sendCommandDAL.sendCommand(sp.getString("SerialNumber", ""), Integer.valueOf(sp.getString("DeviceID", "")), Constant.InterferenceFree, strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            dissmissProgressDialog();
            if (!s.equals("NetworkError")) {
                // SUCCESS and ERROR_1012 each get their own toast; any other state shows none.
                if (sendCommandDAL.returnstate().equals(Constant.SUCCESS)) {
                    Tools.ToastMessage(getActivity(), R.string.InterferenceFreeSettings_create);
                } else if (sendCommandDAL.returnstate().equals(Constant.ERROR_1012)) {
                    Tools.ToastMessage(getActivity(), R.string.Toast_Offline);
                }
                // Any non-network-error result closes the fragment, whatever the returned state.
                removeFragment();
            }
        }
    }
}
