/*
 * Screen for creating or editing one voice reminder. It reads all existing reminders and an
 * optional record to edit from its arguments, then fills the form. The user picks either a single
 * date-time, or a weekly time plus day checkboxes. On save it picks a numeric slot id and sends
 * everything to SaveIntelligenceTipsDAL on a background AsyncTask. Each record is a
 * comma-separated string read here as id, type, time in yyyyMMddHHmm layout, seven weekday digits,
 * and text. The radio group and the picker set PromptType and RemindTime, the checkbox listener
 * sets Value1 to Value7, and onClick reads them all when saving, so both listeners must be
 * attached before initView restores a record.
 */
package com.LORRINOR.DTracker.fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.logic.SaveIntelligenceTipsDAL;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.TimeUtils;
import com.LORRINOR.DTracker.utils.Tools;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 语音提示
 */

public class AddVoiceReminderFragment extends BaseFragment {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_add_voice_reminder)
    EditText etAddVoiceReminder;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.cb_itme_7)
    CheckBox cbItme7;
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
    @BindView(R.id.rb_single)
    RadioButton rbSingle;
    @BindView(R.id.rb_repeatedly)
    RadioButton rbRepeatedly;
    @BindView(R.id.rg_selete)
    RadioGroup rgSelete;
    @BindView(R.id.pll_repeatedly)
    PercentLinearLayout pllRepeatedly;

    private SaveIntelligenceTipsAsyncTask saveIntelligenceTipsAsyncTask;
    private SaveIntelligenceTipsDAL saveIntelligenceTipsDAL;
    private SharedPreferences sp;

    private List<CheckBox> boxs;
    private String content;
    private List<String> CmdValues;
    private String CmdValue;
    /**
     * "1" means a single date-time reminder and "2" a weekly repeated one; the radio group
     * listener sets it, and it is sent to the DAL as an int.
     */
    private String PromptType="1";
    private String position;
    /**
     * Holds digits in yyyyMMddHHmm layout, either from dateFormat or from
     * TimeUtils.getCurrentTime(); it is parsed as a long for the future-time check and sent as the
     * last task argument.
     */
    private String RemindTime;
    private String WeekValue;
    private SimpleDateFormat format;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateTime;
    private String day;
    /**
     * Each of Value1 to Value7 is "1" when its checkbox is ticked and "0" otherwise; they are
     * joined in order into WeekValue.
     */
    private String Value1="0";
    private String Value2="0";
    private String Value3="0";
    private String Value4="0";
    private String Value5="0";
    private String Value6="0";
    private String Value7="0";
    private String time;
    private DatePickDialog dialog;
    /**
     * Candidate slot ids "1" to "5", compared index by index against the sorted ids of the
     * existing records.
     */
    private List<String> code;

    /**
     * CmdValues carries every existing record, for finding a free id, and CmdValue carries the
     * record to edit, or is empty for a new reminder.
     */
    public static AddVoiceReminderFragment newInstance(ArrayList<String> CmdValues, String CmdValue) {

        Bundle args = new Bundle();
        AddVoiceReminderFragment fragment = new AddVoiceReminderFragment();
        args.putStringArrayList("CmdValues",CmdValues);
        args.putSerializable("CmdValue",CmdValue);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            CmdValues=getArguments().getStringArrayList("CmdValues");
            CmdValue= (String) getArguments().getSerializable("CmdValue");
        }
    }
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        sp = MyApplication.getSp();
        tvTitle.setText(getActivity().getResources().getString(R.string.AddVoiceReminder_title));
        format = new SimpleDateFormat("HH:mm");
        dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        setListener();
        code = new ArrayList<>();
        for (int i = 1; i < 6; i++) {
            code.add(i+"");
        }
        //升序排序
        for (int a = 0; a < CmdValues.size() - 1; a++) {
            for (int b = 0; b < CmdValues.size() - 1 - a; b++) {
                if (Integer.parseInt(CmdValues.get(b).split(",")[0]) > Integer.parseInt(CmdValues.get(b + 1).split(",")[0])) {
                    String temp = CmdValues.get(b);
                    CmdValues.set(b, CmdValues.get(b + 1));
                    CmdValues.set(b + 1, temp);
                }
            }
        }
        boxs=new ArrayList<>();
        //设置监听
        cbItme1.setOnCheckedChangeListener(listener);
        cbItme2.setOnCheckedChangeListener(listener);
        cbItme3.setOnCheckedChangeListener(listener);
        cbItme4.setOnCheckedChangeListener(listener);
        cbItme5.setOnCheckedChangeListener(listener);
        cbItme6.setOnCheckedChangeListener(listener);
        cbItme7.setOnCheckedChangeListener(listener);
        //CheckBox数组
        boxs.add(cbItme1);
        boxs.add(cbItme2);
        boxs.add(cbItme3);
        boxs.add(cbItme4);
        boxs.add(cbItme5);
        boxs.add(cbItme6);
        boxs.add(cbItme7);

        if (!TextUtils.isEmpty(CmdValue)) {
            try {
                String[] split = CmdValue.split(",");
                etAddVoiceReminder.setText(split[4]);
                // The leading space makes index 0 the space, so digit n of the time sits at index
                // n; for a yyyyMMddHHmm value, 1-4 are the year, 5-6 the month, 7-8 the day, 9-10
                // the hour and 11-12 the minute.
                String[] itemTime = (" " + split[2]).split("");
                if (split[1].equals("1")) {
                    // If this changes the group's selection, the group listener resets tvTime,
                    // RemindTime and PromptType, which is why the text and RemindTime are set
                    // after it.
                    rbSingle.setChecked(true);
                    rbSingle.setTextColor(getActivity().getResources().getColor(R.color.warning_message_item_title));
                    pllRepeatedly.setVisibility(View.INVISIBLE);
                    tvTime.setText(itemTime[1] + itemTime[2] + itemTime[3] + itemTime[4] + "-" +
                            itemTime[5] + itemTime[6] + "-" +
                            itemTime[7] + itemTime[8] + " " +
                            itemTime[9] + itemTime[10] + ":" +
                            itemTime[11] + itemTime[12]);
                    RemindTime = split[2];
                } else {
                    rbRepeatedly.setChecked(true);
                    rbRepeatedly.setTextColor(getActivity().getResources().getColor(R.color.warning_message_item_title));
                    pllRepeatedly.setVisibility(View.VISIBLE);
                    // Same prefix trick: a weekday field of "1010000" ticks the first and third
                    // boxes.
                    String[] day = (" " + split[3]).split("");
                    for (int i = 1; i < day.length; i++) {
                        if (day[i].equals("1")) {
                            boxs.get(i - 1).setChecked(true);
                        }
                    }
                    tvTime.setText(itemTime[9] + itemTime[10] + ":" + itemTime[11] + itemTime[12]);
                    // Weekly records show only hour and minute, and RemindTime restarts at the
                    // current time until the picker sets it.
                    RemindTime = String.valueOf(TimeUtils.getCurrentTime());
                }
            } catch (Exception e) {
                tvTime.setText(dateTime.format(new Date()));
                RemindTime = String.valueOf(TimeUtils.getCurrentTime());
            }
        } else {
            tvTime.setText(dateTime.format(new Date()));
            RemindTime = String.valueOf(TimeUtils.getCurrentTime());
        }
    }

    //设置监听
    private void setListener() {
        // Switching mode resets the time to now, shown and kept in RemindTime, and PromptType.
        rgSelete.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId){
                    case R.id.rb_single:
                        tvTime.setText(dateTime.format(new Date()));
                        RemindTime = String.valueOf(TimeUtils.getCurrentTime());
                        PromptType="1";
                        //设置TextView颜色
                        rbSingle.setTextColor(getActivity().getResources().getColor(R.color.warning_message_item_title));
                        rbRepeatedly.setTextColor(getActivity().getResources().getColor(R.color.warning_message_item_content));
                        //隐藏周一到周天一排CheckBox
                        pllRepeatedly.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.rb_repeatedly:
                        tvTime.setText(format.format(new Date()));
                        RemindTime = String.valueOf(TimeUtils.getCurrentTime());
                        PromptType="2";
                        //设置TextView颜色
                        rbSingle.setTextColor(getActivity().getResources().getColor(R.color.warning_message_item_content));
                        rbRepeatedly.setTextColor(getActivity().getResources().getColor(R.color.warning_message_item_title));
                        //显示周一到周天一排CheckBox
                        pllRepeatedly.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }
    @Override
    protected int getLayoutId() {
        return R.layout.add_voice_reminder_fragment;
    }
    @OnClick({R.id.tv_time, R.id.iv_title_back, R.id.btn_add_voice_reminder})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_time:
                // Single mode picks a full date and time, weekly mode only hour and minute.
                if(PromptType.equals("1")){
                    showTime(DateType.TYPE_ALL);
                }else{
                    showTime(DateType.TYPE_HM);
                }
                break;
            case R.id.iv_title_back:
                removeFragment();
                break;
            case R.id.btn_add_voice_reminder:
                // The checks run in order: empty text, then no day ticked in weekly mode, then a
                // time not in the future in single mode; each shows a toast and breaks before the
                // progress dialog opens.
                content = etAddVoiceReminder.getText().toString().trim();
                if(TextUtils.isEmpty(content)) {
                    Tools.ToastMessage(getActivity(), R.string.AddVoiceReminder_content_void);
                    break;
                }
                if(PromptType.equals("2")){
                    if(Value1.equals("0")&&Value2.equals("0")&&Value3.equals("0")&&
                            Value4.equals("0")&&Value5.equals("0")&&Value6.equals("0")&&
                            Value7.equals("0")){
                        Tools.ToastMessage(getActivity(),R.string.InterferenceFreeSettings_Toast_day);
                        break;
                    }
                }
                if(PromptType.equals("1")){
                    // Passes only when RemindTime, read as a number, is at least 1 more than
                    // getCurrentTime().
                    if(Long.parseLong(RemindTime)-TimeUtils.getCurrentTime()<1) {
                        Tools.ToastMessage(getActivity(), R.string.Date_time_toast);
                        break;
                    }
                }

                showDialog();
                //按周一到周天顺序拼接checkBox的值
                WeekValue=Value1+Value2+Value3+Value4+Value5+Value6+Value7;
                if(TextUtils.isEmpty(CmdValue)){
                        for(int i = 0; i <CmdValues.size();i++) {
                            //先排除0序列，从最小的开始，一个一个循环判断是否空缺，如果空缺则填上，
                            //如果一直都没有空缺，直接跳出循环，判断position是否为空，如果为空，
                            //判断集合的大小是否大于0，如果集合大小大于0，position的值则等于集合最后一个值加 1
                            //position等于1
                            if (!CmdValues.get(i).split(",")[0].equals(code.get(i))) {
                                // Example: sorted ids 1,2,4 mismatch at index 2 ("4" against "3"),
                                // so position is "3"; ids 1,2,3 give no mismatch, so position
                                // becomes "4"; an empty list gives "1".
                                position=code.get(i);
                                break;
                            }
                        }
                        if (position == null) {
                            if (CmdValues.size()>0){
                                position =String.valueOf( Integer.parseInt(CmdValues.get(CmdValues.size()-1).split(",")[0])+1);
                            }else {
                                position ="1";
                            }
                        }
                }else{
                    // Editing reuses the record's own id rather than searching for a free one.
                    position=CmdValue.split(",")[0];
                }
                saveIntelligenceTipsAsyncTask= new SaveIntelligenceTipsAsyncTask();
                // The argument order must match the indexes that doInBackground reads.
                saveIntelligenceTipsAsyncTask.execute(content, position,PromptType,WeekValue,RemindTime);
                break;
        }
    }
    /**
     * Opens the picker in the given mode; only a confirmed date changes RemindTime and the shown
     * time.
     */
    private void showTime(DateType type){
        dialog =new DatePickDialog(getActivity());
        dialog.setYearLimt(20);
        dialog.setTitle(getActivity().getResources().getString(R.string.Date_time));
        dialog.setType(type);
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        dialog.setOnChangeLisener(null);
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // RemindTime is stored before validation, so a rejected past time stays in it
                // while tvTime keeps its old text, and the save check rejects it again.
                RemindTime=dateFormat.format(date);

                if(PromptType.equals("1")){
                    if(Long.parseLong(RemindTime)-TimeUtils.getCurrentTime()<1) {
                        Tools.ToastMessage(getActivity(), R.string.Date_time_toast);
                        return;
                    }
                    time=dateTime.format(date);
                }else{
                    time=format.format(date);
                }
                tvTime.setText(time);
            }
        });
        dialog.show();
    }
    /**
     * Maps each checkbox id to its own Value flag, so WeekValue follows checkbox order and not the
     * order of clicks.
     */
    private CompoundButton.OnCheckedChangeListener listener =new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()){
                case R.id.cb_itme_1:
                    if(isChecked){
                        Value1="1";
                    }else{
                        Value1="0";
                    }
                    break;
                case R.id.cb_itme_2:
                    if(isChecked){
                        Value2="1";
                    }else{
                        Value2="0";
                    }
                    break;
                case R.id.cb_itme_3:
                    if(isChecked){
                        Value3="1";
                    }else{
                        Value3="0";
                    }
                    break;
                case R.id.cb_itme_4:
                    if(isChecked){
                        Value4="1";
                    }else{
                        Value4="0";
                    }
                    break;
                case R.id.cb_itme_5:
                    if(isChecked){
                        Value5="1";
                    }else{
                        Value5="0";
                    }
                    break;
                case R.id.cb_itme_6:
                    if(isChecked){
                        Value6="1";
                    }else{
                        Value6="0";
                    }
                    break;
                case R.id.cb_itme_7:
                    if(isChecked){
                        Value7="1";
                    }else{
                        Value7="0";
                    }
                    break;
            }
        }
    };

    /**
     * 添加语音提示
     */
    private class SaveIntelligenceTipsAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread. DeviceID, position and PromptType go through
            // Integer.parseInt, so DeviceID must be stored as digits, because the empty default
            // does not parse. The DAL is kept in a field so onPostExecute can read its
            // returnstate().
            saveIntelligenceTipsDAL = new SaveIntelligenceTipsDAL();
            return saveIntelligenceTipsDAL.saveIntelligenceTips(sp.getString("SerialNumber", ""),
                    Integer.parseInt(sp.getString("DeviceID", "")),
                    strings[0],Integer.parseInt(strings[1]),
                    Integer.parseInt(strings[2]),strings[3],
                    strings[4]);
        }

        @Override
        protected void onPostExecute(String s) {
            // This closes the progress dialog opened by showDialog. On "NetworkError" the fragment
            // stays open with its inputs so the user can retry; any other result shows a toast
            // chosen by returnstate() and closes the fragment.
            dissmissProgressDialog();
            if (!s.equals("NetworkError")) {
                if (saveIntelligenceTipsDAL.returnstate().equals(Constant.SUCCESS)) {
                    Tools.ToastMessage(getActivity(), R.string.Geofence_create_success);
                } else {
                    Tools.ToastMessage(getActivity(), R.string.Toast_Offline);
                }
                removeFragment();
            }
        }
    }
}
