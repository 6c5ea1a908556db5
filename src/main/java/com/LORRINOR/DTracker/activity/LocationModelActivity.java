/*
 * Lets the user view and change a tracker's location mode, which is one of three option rows, each
 * with a selection icon. onCreate shows a progress dialog and starts GetSendCommandValueAsyncTask,
 * which reads the device's stored Constant.LOCATION value and marks the matching row. A row click
 * marks that row at once and starts SendCommandAsyncTask with "1", "2" or "3", which reports the
 * server's answer in a toast. Both tasks read DeviceID from the shared preferences; the send task
 * also reads SerialNumber. Each task closes the shared dialog when it finishes.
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
import com.LORRINOR.DTracker.logic.GetSendCommandValueDAL;
import com.LORRINOR.DTracker.logic.SendCommandDAL;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.ProgressDialog;
import com.LORRINOR.DTracker.utils.Tools;
import com.umeng.analytics.MobclickAgent;

public class LocationModelActivity extends AppCompatActivity {

    /**
     * Created in onCreate and shared by both tasks. Each onPostExecute dismisses it whatever the
     * outcome, and each option click shows it again before sending.
     */
    private ProgressDialog dialog;
    private SharedPreferences sp;
    private SendCommandAsyncTask sendCommandAsyncTask;
    /**
     * The DAL objects live in fields because doInBackground creates them and onPostExecute later
     * reads returnstate() from the same instance on the UI thread.
     */
    private SendCommandDAL sendCommandDAL;
    private GetSendCommandValueDAL getSendCommandValueDAL;
    private GetSendCommandValueAsyncTask getSendCommandValueAsyncTask;
    @BindView(R.id.iv_location_1)
    ImageView ivLocation1;
    @BindView(R.id.iv_location_2)
    ImageView ivLocation2;
    @BindView(R.id.iv_location_3)
    ImageView ivLocation3;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_model);
        // From Lollipop on, content is laid out full screen behind transparent status and
        // navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(option);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        ActionBar actionBar = getSupportActionBar();
        // The action bar is hidden; the layout's tv_title and iv_title_back serve as the title
        // bar.
        actionBar.hide();
        // Binding must follow setContentView, since the bound views come from that layout, and
        // must come before the tvTitle call below.
        ButterKnife.bind(this);
        dialog = ProgressDialog.show(this, getResources().getString(R.string.Loading_content));
        sp = MyApplication.getSp();
        tvTitle.setText(getResources().getString(R.string.Location_Model_title));

        // 获取设备位置模式
        getSendCommandValueAsyncTask = new GetSendCommandValueAsyncTask();
        // Runs with no arguments; doInBackground takes the device ID from preferences instead.
        getSendCommandValueAsyncTask.execute();
    }

    /**
     * Each option row maps to a mode string: work sends "1", electricity "2" and urgent "3". The
     * chosen row's icon becomes select_normal and the other two become select_pressed, the same
     * marking the fetch task applies.
     */
    @OnClick({R.id.pll_locaion_work, R.id.pll_location_electricity, R.id.pll_location_urgent, R.id.iv_title_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pll_locaion_work:     // 工作模式
                dialog.show();
                // The icons change before the server replies, and SendCommandAsyncTask never
                // touches them, so they show the choice rather than the confirmed state.
                ivLocation1.setImageResource(R.drawable.select_normal);
                ivLocation2.setImageResource(R.drawable.select_pressed);
                ivLocation3.setImageResource(R.drawable.select_pressed);
                sendCommandAsyncTask = new SendCommandAsyncTask();
                sendCommandAsyncTask.execute("1");
                break;

            case R.id.pll_location_electricity: // 省电模式
                dialog.show();
                ivLocation1.setImageResource(R.drawable.select_pressed);
                ivLocation2.setImageResource(R.drawable.select_normal);
                ivLocation3.setImageResource(R.drawable.select_pressed);
                sendCommandAsyncTask = new SendCommandAsyncTask();
                sendCommandAsyncTask.execute("2");
                break;

            case R.id.pll_location_urgent:  // 紧急模式
                dialog.show();
                ivLocation1.setImageResource(R.drawable.select_pressed);
                ivLocation2.setImageResource(R.drawable.select_pressed);
                ivLocation3.setImageResource(R.drawable.select_normal);
                sendCommandAsyncTask = new SendCommandAsyncTask();
                sendCommandAsyncTask.execute("3");
                break;

            case R.id.iv_title_back:
                finish();
                break;
        }
    }

    private class SendCommandAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            sendCommandDAL = new SendCommandDAL();
            // DeviceID is stored as a string and parsed to an Integer; the mode string from
            // params[0] is sent as the value of the Constant.LOCATION command.
            return sendCommandDAL.sendCommand(sp.getString("SerialNumber", ""), Integer.valueOf(sp.getString("DeviceID", "")), Constant.LOCATION, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A "NetworkError" result skips the state check. Otherwise SUCCESS shows the online
            // toast, ERROR_1012 shows the offline toast, and any other state shows nothing.
            if (!result.equals("NetworkError")) {
                if (sendCommandDAL.returnstate().equals(Constant.SUCCESS)) {
                    Tools.ToastMessage(LocationModelActivity.this, R.string.Toast_Online);
                } else if (sendCommandDAL.returnstate().equals(Constant.ERROR_1012)) {
                    Tools.ToastMessage(LocationModelActivity.this, R.string.Toast_Offline);
                }
            }
            dialog.dismiss();

        }
    }

    private class GetSendCommandValueAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            getSendCommandValueDAL = new GetSendCommandValueDAL();
            return getSendCommandValueDAL.getSendCommandValue(Integer.valueOf(sp.getString("DeviceID", "")), Constant.LOCATION);
        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.equals("NetworkError")) {
                // If the read fails, the icons keep whatever the layout set.
                if (getSendCommandValueDAL.returnstate().equals(Constant.SUCCESS)) {
                    final String CommandValue = getSendCommandValueDAL.returnCommandValue();
                    // Values "1" and "2" mark the first and second row; anything else, such as "3"
                    // or an empty string, marks the third. For example, "2" gives ivLocation2
                    // select_normal.
                    if (CommandValue.equals("1")) {
                        ivLocation1.setImageResource(R.drawable.select_normal);
                        ivLocation2.setImageResource(R.drawable.select_pressed);
                        ivLocation3.setImageResource(R.drawable.select_pressed);
                    } else if (CommandValue.equals("2")) {
                        ivLocation1.setImageResource(R.drawable.select_pressed);
                        ivLocation2.setImageResource(R.drawable.select_normal);
                        ivLocation3.setImageResource(R.drawable.select_pressed);
                    } else {
                        ivLocation1.setImageResource(R.drawable.select_pressed);
                        ivLocation2.setImageResource(R.drawable.select_pressed);
                        ivLocation3.setImageResource(R.drawable.select_normal);
                    }
                }
            }
            dialog.dismiss();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause report the screen's visible span to MobclickAgent as a matched
        // pair.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
