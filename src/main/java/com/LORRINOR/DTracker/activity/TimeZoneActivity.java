/*
 * Shows and sets a tracker's language and time zone, which are sent together as one
 * Constant.TimeZone command value of the form "language,timeZone". onCreate starts
 * GetUserTimeZoneUTCAsyncTask, which loads the TimeZone and Language lists. Only on success does
 * it start GetSendCommandValueAsyncTask, which splits the device's stored value and matches both
 * parts against those lists to fill the labels. The rows open wheel pickers preselected from that
 * value, and each pick updates a label and the field that OK sends through SendCommandAsyncTask.
 * The progress dialog from onCreate stays up until the last task in this chain finishes.
 */
package com.LORRINOR.DTracker.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.bin.LanguageBin;
import com.LORRINOR.DTracker.bin.TimeZoneBin;
import com.LORRINOR.DTracker.logic.GetSendCommandValueDAL;
import com.LORRINOR.DTracker.logic.GetUserTimeZoneUTCDAL;
import com.LORRINOR.DTracker.logic.SendCommandDAL;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.ProgressDialog;
import com.LORRINOR.DTracker.utils.TimeView;
import com.LORRINOR.DTracker.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TimeZoneActivity extends AppCompatActivity {
    @BindView(R.id.tv_tiem)
    TextView tvTiem;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_title_right)
    ImageView ivTitleRight;
    private SendCommandAsyncTask sendCommandAsyncTask;
    private SendCommandDAL sendCommandDAL;
    private SharedPreferences sp;
    private GetUserTimeZoneUTCAsyncTask getUserTimeZoneUTCAsyncTask;
    private GetUserTimeZoneUTCDAL getUserTimeZoneUTCDAL;
    private GetSendCommandValueAsyncTask getSendCommandValueAsyncTask;
    private GetSendCommandValueDAL getSendCommandValueDAL;
    /**
     * Both lists start empty and are replaced by the server's lists on success. While they are
     * empty, the matching loops do nothing and the wheels have no items.
     */
    private ArrayList<TimeZoneBin> TimeZone = new ArrayList<TimeZoneBin>();
    private ArrayList<LanguageBin> Language = new ArrayList<LanguageBin>();
    /**
     * The language and time zone that OK sends. They are set from the device value, from the
     * fallback "0" and "6.00", or from a wheel pick.
     */
    private String timeZone;
    private String language;
    /**
     * One index shared by both wheels. The loops below assign it only on a match and otherwise
     * leave its last value.
     */
    private int position;
    @BindView(R.id.tv_language)
    TextView tvLanguage;
    /**
     * The device value split on commas: [0] is matched against LanguageValue and [1] against
     * TimeZoneValue. It stays null until a read succeeds and is reset to null when parsing fails.
     */
    private String[] split;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(option);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        ButterKnife.bind(this);

        dialog = ProgressDialog.show(this, getResources().getString(R.string.Loading_content));

        sp = MyApplication.getSp();
        // 获取时区和语言列表
        getUserTimeZoneUTCAsyncTask = new GetUserTimeZoneUTCAsyncTask();
        getUserTimeZoneUTCAsyncTask.execute();

        tvTitle.setText(getResources().getString(R.string.Time_zone_title));
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.drawable.ok);
    }

    @OnClick({R.id.ll_time, R.id.ll_language, R.id.iv_title_back, R.id.iv_title_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_time:
                // 设置TimeZone集合默认选中项
                if (split == null) {
                    // The loops have no break, so with duplicate values the last matching index
                    // wins. Without a device value, the time wheel starts on the item whose value
                    // is "8.00".
                    for (int i = 0; i < TimeZone.size(); i++) {
                        if ("8.00".equals(TimeZone.get(i).TimeZoneValue)) {
                            position = i;
                        }
                    }
                } else {
                    for (int i = 0; i < TimeZone.size(); i++) {
                        if (split[1].equals(TimeZone.get(i).TimeZoneValue)) {
                            position = i;
                        }
                    }
                }

                // The callback gets the picked index into TimeZone. The label shows the name,
                // while timeZone keeps the value that is sent.
                TimeView.alertBottomWheelOption(this, TimeZone, new TimeView.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        String TimeZoneValue = TimeZone.get(postion).TimeZoneValue;
                        String TimeZoneName = TimeZone.get(postion).TimeZoneName;
                        tvTiem.setText(TimeZoneName);
                        timeZone = TimeZoneValue;
                    }
                }, position);
                break;

            case R.id.ll_language:
                // 设置Language集合默认选中项
                if (split == null) {
                    for (int i = 0; i < Language.size(); i++) {
                        // Without a device value, the language wheel starts on the item whose
                        // LanguageValue equals the TimeZone_Chinese string resource.
                        if (getResources().getString(R.string.TimeZone_Chinese).equals(Language.get(i).LanguageValue)) {
                            position = i;
                        }
                    }
                } else {
                    for (int i = 0; i < Language.size(); i++) {
                        if (split[0].equals(Language.get(i).LanguageValue)) {
                            position = i;
                        }
                    }
                }

                TimeView.alertBottomWheelOption(this, Language, new TimeView.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        String LanguageValue = Language.get(postion).LanguageValue;
                        String LanguageName = Language.get(postion).LanguageName;
                        tvLanguage.setText(LanguageName);
                        language = LanguageValue;
                    }
                }, position);


                break;

            case R.id.iv_title_back:    // Back
                finish();
                break;

            case R.id.iv_title_right:   // OK
                sendCommandAsyncTask = new SendCommandAsyncTask();
                // For example, language "0" and timeZone "6.00" send "0,6.00", the same form that
                // GetSendCommandValueAsyncTask splits when reading back.
                sendCommandAsyncTask.execute(language + "," + timeZone);
                break;
        }
    }

    /**
     * Started only by GetUserTimeZoneUTCAsyncTask after both lists arrive, because its matching
     * loops read them.
     */
    private class GetSendCommandValueAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            getSendCommandValueDAL = new GetSendCommandValueDAL();
            return getSendCommandValueDAL.getSendCommandValue(Integer.valueOf(sp.getString("DeviceID", "")), Constant.TimeZone);
        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.equals("NetworkError")) {
                if (getSendCommandValueDAL.returnstate().equals(Constant.SUCCESS)) {
                    try {
                        final String CommandValue = getSendCommandValueDAL.returnCommandValue();
                        // A value without a comma makes split[1] throw. The catch then forgets
                        // split and falls through to the defaults below.
                        split = CommandValue.split(",");
                        // Language 本地匹配
                        for (int i = 0; i < Language.size(); i++) {
                            // Each non-matching item before a match sets the default label; a
                            // match overwrites it and stops the loop. So the label ends as the
                            // matched name, or as the default when no item matches. An empty list
                            // leaves it as it was.
                            if (split[0].equals(Language.get(i).LanguageValue)) {
                                String LanguageName = Language.get(i).LanguageName;
                                tvLanguage.setText(LanguageName);
                                break;
                            } else {
                                tvLanguage.setText(R.string.TimeZone_Chinese);
                            }
                        }
                        // TimeZone 本地匹配
                        for (int i = 0; i < TimeZone.size(); i++) {
                            if (split[1].equals(TimeZone.get(i).TimeZoneValue)) {
                                String TimeZoneName = TimeZone.get(i).TimeZoneName;
                                tvTiem.setText(TimeZoneName);
                                break;
                            } else {
                                tvTiem.setText(R.string.TimeZone_time);
                            }
                        }
                        // 未重新选择时提交设备当前的设置
                        language = split[0];
                        timeZone = split[1];
                        dialog.dismiss();
                        // Returning here skips the fallback below, so labels already matched are
                        // kept.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The wheels then preselect their defaults, as with no value.
                        split = null;
                    }
                }
            }
            // Reached on "NetworkError", on a state other than SUCCESS, or after a parsing
            // exception. The labels and the sent values revert to the defaults.
            tvTiem.setText(R.string.TimeZone_time);
            tvLanguage.setText(R.string.TimeZone_Chinese);
            timeZone = "6.00";
            language = "0";
            dialog.dismiss();
        }
    }

    private class SendCommandAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            sendCommandDAL = new SendCommandDAL();
            // params[0] is the combined "language,timeZone" string; SerialNumber and DeviceID come
            // from preferences, as in the read task.
            return sendCommandDAL.sendCommand(sp.getString("SerialNumber", ""), Integer.valueOf(sp.getString("DeviceID", "")), Constant.TimeZone, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // As in the read task, "NetworkError" skips the state check; SUCCESS and ERROR_1012
            // each show a toast, and other states show none.
            if (!result.equals("NetworkError")) {
                if (sendCommandDAL.returnstate().equals(Constant.SUCCESS)) {
                    Tools.ToastMessage(TimeZoneActivity.this, R.string.Toast_Online);
                } else if (sendCommandDAL.returnstate().equals(Constant.ERROR_1012)) {
                    Tools.ToastMessage(TimeZoneActivity.this, R.string.Toast_Offline);
                }
            }
            dialog.dismiss();

        }
    }

    /**
     * First task of the chain, started from onCreate.
     */
    private class GetUserTimeZoneUTCAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            getUserTimeZoneUTCDAL = new GetUserTimeZoneUTCDAL();
            return getUserTimeZoneUTCDAL.getUserTimeZoneUTC();
        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.equals("NetworkError")) {
                if (getUserTimeZoneUTCDAL.returnstate().equals(Constant.SUCCESS)) {
                    // The lists must be in place before the device value is read, since its
                    // matching loops and the wheels index into them.
                    TimeZone = getUserTimeZoneUTCDAL.returnResult().TimeZone;
                    Language = getUserTimeZoneUTCDAL.returnResult().Language;
                    // 获取设备最后提交的设置
                    getSendCommandValueAsyncTask = new GetSendCommandValueAsyncTask();
                    getSendCommandValueAsyncTask.execute();
                    // Returning keeps the dialog open; the chained task dismisses it.
                    return;
                }
            }
            // On failure the lists stay empty and no device value is fetched; OK sends the same
            // fallback values as when the device value cannot be read.
            timeZone = "6.00";
            language = "0";
            dialog.dismiss();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics agent sees when the screen is
        // visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
