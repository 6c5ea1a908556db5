/*
 * Shows a device's alarm clock entries in a swipeable list and deletes them by sending a rewritten
 * command string to the device. On load, a background task fetches one raw value, which is kept in
 * CmdValue and split on "@" into the CmdValues list behind the adapter. Swiping an item and
 * confirming the dialog rebuilds that string without the item and sends it with a second
 * background task. After any non-network reply that task refetches, so the list is rebuilt from
 * what the server now returns. Adding or tapping an entry hands the raw value, plus the tapped
 * entry if any, to AddAlarmClockFragment.
 */
package com.LORRINOR.DTracker.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.adapter.AlarmClockAdapter;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.logic.GetSendCommandValueDAL;
import com.LORRINOR.DTracker.logic.SendCommandDAL;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MikyouCommonDialog2;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.OnItemClickListener;
import com.LORRINOR.DTracker.utils.Tools;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnItemClickListener so the adapter can report row taps back to this fragment.
 */
public class AlarmClockFragment extends BaseFragment implements OnItemClickListener {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_title_right)
    ImageView ivTitleRight;
    @BindView(R.id.tv_add_content)
    TextView tvAddContent;
    @BindView(R.id.ll_add)
    PercentLinearLayout llAdd;
    @BindView(R.id.smRecyclerView)
    SwipeMenuRecyclerView smRecyclerView;
    @BindView(R.id.iv_print)
    ImageView ivPrint;


    /**
     * Created in each fetch's doInBackground and read again in its onPostExecute for returnstate
     * and returnCommandValue.
     */
    private GetSendCommandValueDAL getSendCommandValueDAL;
    private GetSendCommandValueAsyncTask getSendCommandValueAsyncTask;
    private SendCommandAsyncTask sendCommandAsyncTask;
    /**
     * Created in each send's doInBackground and read in its onPostExecute for returnstate.
     */
    private SendCommandDAL sendCommandDAL;
    /**
     * Alarm entries parsed from CmdValue, one per "@" segment; the first element keeps the two
     * leading fields of the raw value, while later ones hold only the three fields the delete code
     * reads as hour, minute and method.
     */
    private List<String> CmdValues;
    private AlarmClockAdapter adapter;
    /**
     * Raw value from the last successful fetch, or "1,0" after ERROR_1013, and null before either;
     * delete rewrites its first two comma fields and the add screen receives it unchanged.
     */
    private String CmdValue;
    /**
     * Replaced on every confirmed delete to hold the part of the command that follows the two
     * leading fields.
     */
    private StringBuffer stringBuffer;
    private SharedPreferences sp;
    private boolean isFirst = false;

    public static AlarmClockFragment newInstance() {
        return new AlarmClockFragment();
    }

    /**
     * Shows the progress dialog before the first fetch; the fetch's onPostExecute dismisses it
     * whatever the outcome.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        showDialog();
        sp = MyApplication.getSp();
        tvTitle.setText(getActivity().getResources().getString(R.string.Alarm_Clock_title));
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.drawable.add);
        ivPrint.setImageResource(R.drawable.alarm_clock_void);
        tvAddContent.setText(getActivity().getResources().getString(R.string.Alarm_Clock_add_content));
        // Must exist before the fetch's onPostExecute clears and fills it and before onClick reads
        // its size.
        CmdValues = new ArrayList<>();
        getAlarm();
    }

    /**
     * Builds a new task on each call, since an AsyncTask instance can be executed only once.
     */
    public void getAlarm() {
        getSendCommandValueAsyncTask = new GetSendCommandValueAsyncTask();
        getSendCommandValueAsyncTask.execute();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_warning_message;
    }


    @OnClick({R.id.iv_title_back, R.id.iv_title_right, R.id.btn_add})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                removeFragment();
                break;
            case R.id.iv_title_right:
                // The title-bar add button is capped at five entries; btn_add opens the add screen
                // without this check.
                if (CmdValues.size() < 5) {
                    startFragment(CmdValue, "");
                } else {
                    Tools.ToastMessage(getActivity(), R.string.Alarm_Clock_add_toplimit);
                }
                break;
            case R.id.btn_add:
                startFragment(CmdValue, "");
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Passes the tapped entry as content, so the add screen gets both the whole raw value and
        // that one entry.
        startFragment(CmdValue, CmdValues.get(position));
    }

    private void startFragment(String CmdValue, String content) {
        addFragment(AddAlarmClockFragment.newInstance(CmdValue, content));
    }

    /**
     * 菜单创建器，在Item要创建菜单的时候调用。
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // Gives each row a single right-side delete action with a transparent background, 100 wide
        // and as tall as the row.
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {


            SwipeMenuItem addItem = new SwipeMenuItem(getActivity())
                    .setImage(R.drawable.item_delete)
                    .setBackgroundColor(Color.parseColor("#00000000"))
                    .setWidth(100)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            swipeRightMenu.addMenuItem(addItem);
        }
    };


    /**
     * RecyclerView的Item的Menu点击监听。
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, final int adapterPosition, int menuPosition, int direction) {
            // Closes the swiped row before the confirmation dialog opens.
            closeable.smoothCloseMenu();
            MikyouCommonDialog2 dialog = new MikyouCommonDialog2(getActivity(), getActivity().getResources().getString(R.string.Communication_dialog_delete), getActivity().getResources().getString(R.string.Communication_dialog_delete_title));
            dialog.setOnDiaLogListener(new MikyouCommonDialog2.OnDialogListener() {

                @Override
                public void dialogPositiveListener(View v, DialogInterface dlg, int which) {
                    dlg.dismiss();
                    showDialog();

                    // Keeps the first comma field and decrements the second, e.g.
                    // "1,3,07,30,1@..." gives CmdNum "1,2"; a non-numeric second field makes
                    // parseInt throw.
                    String CmdNum = CmdValue.split(",")[0];
                    int NumCount = Integer.parseInt(CmdValue.split(",")[1]);
                    NumCount--;
                    CmdNum = CmdNum + "," + NumCount;
                    // Removing first means the size checks below count only the entries that
                    // survive.
                    CmdValues.remove(adapterPosition);
                    stringBuffer = new StringBuffer();
                    //当告警信息是1条时
                    if (CmdValues.size() == 0) {
                        // With nothing left, the literal "1,0," is sent instead of CmdNum.
                        stringBuffer.append("1,0,");
                        sendCommandAsyncTask = new SendCommandAsyncTask();
                        sendCommandAsyncTask.execute(stringBuffer.toString());

                    } else if (CmdValues.size() == 1) {
                        // If the first item was deleted, the new head came from a later segment
                        // and has just three fields, so it reads indices 0 to 2; otherwise the
                        // head is still the original first entry, whose time fields sit at indices
                        // 2 to 4 behind the two leading fields.
                        if (adapterPosition == 0) {
                            String hour = CmdValues.get(0).split(",")[0];
                            String minute = CmdValues.get(0).split(",")[1];
                            String method = CmdValues.get(0).split(",")[2];
                            stringBuffer.append("," + hour + "," + minute + "," + method);
                            sendCommandAsyncTask = new SendCommandAsyncTask();
                            sendCommandAsyncTask.execute(CmdNum + stringBuffer.toString());
                        } else {
                            String hour = CmdValues.get(0).split(",")[2];
                            String minute = CmdValues.get(0).split(",")[3];
                            String method = CmdValues.get(0).split(",")[4];
                            stringBuffer.append("," + hour + "," + minute + "," + method);
                            sendCommandAsyncTask = new SendCommandAsyncTask();
                            sendCommandAsyncTask.execute(CmdNum + stringBuffer.toString());
                        }
                    } else {
                        // E.g. entries ["1,3,07,30,1", "08,00,2", "09,15,0"] with position 0
                        // deleted build ",08,00,2@09,15,0", and "1,2,08,00,2@09,15,0" is sent.
                        if (adapterPosition == 0) {
                            String hour = CmdValues.get(0).split(",")[0];
                            String minute = CmdValues.get(0).split(",")[1];
                            String method = CmdValues.get(0).split(",")[2];
                            stringBuffer.append("," + hour + "," + minute + "," + method + "@");
                            for (int i = 1; i < CmdValues.size(); i++) {
                                stringBuffer.append(CmdValues.get(i) + "@");
                            }
                            // Drops the trailing "@" the loop leaves after the last entry.
                            stringBuffer.replace(stringBuffer.length() - 1, stringBuffer.length(), "");
                            sendCommandAsyncTask = new SendCommandAsyncTask();
                            sendCommandAsyncTask.execute(CmdNum + stringBuffer.toString());
                        } else {
                            // E.g. deleting position 1 from the same three entries keeps
                            // "1,3,07,30,1" at the head, builds ",07,30,1@09,15,0" and sends
                            // "1,2,07,30,1@09,15,0".
                            String hour = CmdValues.get(0).split(",")[2];
                            String minute = CmdValues.get(0).split(",")[3];
                            String method = CmdValues.get(0).split(",")[4];
                            stringBuffer.append("," + hour + "," + minute + "," + method + "@");
                            for (int i = 1; i < CmdValues.size(); i++) {
                                stringBuffer.append(CmdValues.get(i) + "@");
                            }
                            stringBuffer.replace(stringBuffer.length() - 1, stringBuffer.length(), "");
                            sendCommandAsyncTask = new SendCommandAsyncTask();
                            sendCommandAsyncTask.execute(CmdNum + stringBuffer.toString());
                        }
                    }
                }

                @Override
                public void dialogNegativeListener(View v, DialogInterface dlg, int which) {
                }
            }).showDialog();

        }
    };

    private class SendCommandAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            sendCommandDAL = new SendCommandDAL();
            // Serial number and device ID are read from preferences on each run; Integer.valueOf
            // throws if DeviceID is empty or not a number.
            return sendCommandDAL.sendCommand(sp.getString("SerialNumber", ""), Integer.valueOf(sp.getString("DeviceID", "")), Constant.AlarmClock, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // On "NetworkError" there is no toast and no refetch; only the progress dialog is
            // dismissed.
            if (!result.equals("NetworkError")) {
                if (sendCommandDAL.returnstate().equals(Constant.SUCCESS)) {
                    Tools.ToastMessage(getActivity(), R.string.InterferenceFreeSettings_delete);
                } else if (sendCommandDAL.returnstate().equals(Constant.ERROR_1012)) {
                    Tools.ToastMessage(getActivity(), R.string.Toast_Offline);
                }
                // Refetches after any non-network reply, failures included, so the list is rebuilt
                // from the server's current value.
                getSendCommandValueAsyncTask = new GetSendCommandValueAsyncTask();
                getSendCommandValueAsyncTask.execute();
            }
            // Pairs with the showDialog call in the delete dialog's positive handler.
            dissmissProgressDialog();
        }
    }

    private class GetSendCommandValueAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            getSendCommandValueDAL = new GetSendCommandValueDAL();
            // The device ID is parsed the same way as in the send task, with the same failure on a
            // missing or non-numeric value.
            return getSendCommandValueDAL.getSendCommandValue(Integer.valueOf(sp.getString("DeviceID", "")), Constant.AlarmClock);
        }

        @Override
        protected void onPostExecute(String result) {
            // Any state other than SUCCESS or ERROR_1013 leaves the list, CmdValue and the empty
            // panel as they were.
            if (!result.equals("NetworkError")) {
                if (getSendCommandValueDAL.returnstate().equals(Constant.SUCCESS)) {
                    CmdValues.clear();
                    llAdd.setVisibility(View.GONE);
                    CmdValue = getSendCommandValueDAL.returnCommandValue();
                    if (!TextUtils.isEmpty(CmdValue)) {
                        // A value like "1,0" has only two comma fields in its first segment and
                        // counts as no alarms, showing the empty panel; a first segment with more
                        // fields puts every "@" segment into CmdValues.
                        String[] cmd = CmdValue.split("@");
                        //当告警信息是1条时,cmd长度是1
                        //含有告警信息时
                        if (cmd[0].split(",").length > 2) {
                            for (int i = 0; i < cmd.length; i++) {
                                CmdValues.add(cmd[i]);
                            }
                        } else {

                            llAdd.setVisibility(View.VISIBLE);
                        }
                    } else {

                        llAdd.setVisibility(View.VISIBLE);
                    }
                    //设置个Item布局管理器。
                    smRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                    //设置菜单创建器。
                    smRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
                    //设置菜单Item点击监听。
                    smRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);

                    // A new adapter and swipe setup are attached after each successful fetch, over
                    // the freshly cleared and refilled CmdValues.
                    adapter = new AlarmClockAdapter(AlarmClockFragment.this, getActivity(), CmdValues);
                    adapter.setOnItemClickListener(AlarmClockFragment.this);
                    smRecyclerView.setAdapter(adapter);

                } else if (getSendCommandValueDAL.returnstate().equals(Constant.ERROR_1013)) {
                    // Shows the empty panel and sets CmdValue to the two-field form "1,0" without
                    // touching the list or adapter.
                    CmdValue = "1,0";
                    llAdd.setVisibility(View.VISIBLE);
                }
            }
            // Dismissed on every path, NetworkError included, matching the showDialog calls in
            // initView and onResume.
            dissmissProgressDialog();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list only while isFirst is true; the first load comes from initView.
        if (isFirst) {
            showDialog();
            getSendCommandValueAsyncTask = new GetSendCommandValueAsyncTask();
            getSendCommandValueAsyncTask.execute();
            isFirst = true;
        }
    }
}
