/*
 * Lets the user view, add, edit and delete the device's communication entries. The server keeps
 * them as one command value of '|'-separated entries, whose comma fields are slot, name, number, a
 * type flag and, for type "2", a user ID. GetSendCommandValueAsyncTask loads and sorts that value
 * into CmdValues and rebinds the swipe list. The add button, a row click and the swipe delete
 * button each open a dialog that sends one entry through SendCommandAsyncTask. After any result
 * but "NetworkError", that task may unbind a user, may send the name with its slot through
 * SendTelephoneBookVoiceAsyncTask, and reloads the list; position, name, isNonMaster and
 * NonMasterUserID carry those choices from the dialog callbacks to it.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.adapter.CommunicationAdapter;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.logic.GetSendCommandValueDAL;
import com.LORRINOR.DTracker.logic.SendCommandDAL;
import com.LORRINOR.DTracker.logic.SendTelephoneBookVoiceDAL;
import com.LORRINOR.DTracker.logic.UnboundDevicesDAL;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunicationFragment extends BaseFragment implements OnItemClickListener {
    private SendTelephoneBookVoiceDAL sendTelephoneBookVoiceDAL;
    @BindView(R.id.iv_print)
    ImageView ivPrint;
    @BindView(R.id.iv_title_right)
    ImageView ivTitleRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.smRecyclerView)
    SwipeMenuRecyclerView smRecyclerView;
    @BindView(R.id.ll_add)
    PercentLinearLayout llAdd;
    /**
     * Entries as whole comma-separated strings in ascending numeric slot order; the add dialog's
     * gap search, the delete callback and the list rows all index into it.
     */
    private List<String> CmdValues;
    private UnboundDevicesDAL unboundDevicesDAL;
    private SendCommandDAL sendCommandDAL;
    private String NonMasterUserID;
    private SharedPreferences sp;
    private GetSendCommandValueDAL getSendCommandValueDAL;
    private CommunicationAdapter adapter;
    /**
     * position and name are set by the dialog callbacks and read in
     * SendCommandAsyncTask.onPostExecute; a delete leaves name null so that task sends no voice
     * entry.
     */
    private String position, CmdValue, name;
    /**
     * Slot labels "1" to "25"; code.get(i) is the slot expected at index i of a gap-free sorted
     * list.
     */
    private List<String> code;
    private EditText et_name, et_number;
    private UnboundDeviceAsyncTask unboundDeviceAsyncTask;
    private SendTelephoneBookVoiceAsyncTask sendTelephoneBookVoiceAsyncTask;
    private SendCommandAsyncTask sendCommandAsyncTask;
    private GetSendCommandValueAsyncTask getSendCommandValueAsyncTask;
    private MikyouCommonDialog2 dialog2;
    /**
     * Set together with NonMasterUserID by a delete of a type "2" entry, so the next send result
     * also unbinds that user; both are cleared once used or on NetworkError.
     */
    private boolean isNonMaster = false;
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // The adapter gives entries whose fourth field is "1" the view type 1, and those get
            // no delete button, whatever order the rows' menus are made in.
            if (viewType != 1) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                        .setImage(R.drawable.item_delete)
                        .setBackgroundColor(Color.parseColor("#00000000"))
                        .setWidth(100)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧菜单。
            }
        }
    };

    public static CommunicationFragment newInstance() {
        return new CommunicationFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warning_message;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Every task here parses the stored "DeviceID" as an int, so an empty or missing value
        // makes Integer parsing throw.
        sp = MyApplication.getSp();
        CmdValues = new ArrayList<>();
        tvTitle.setText(getActivity().getResources().getString(R.string.Communication_title));
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.drawable.add);
        // The progress dialog is closed by GetSendCommandValueAsyncTask.onPostExecute, whatever
        // the result.
        showDialog();
        getSendCommandValueAsyncTask = new GetSendCommandValueAsyncTask();
        getSendCommandValueAsyncTask.execute();
        code = new ArrayList<>();
        // Builds "1" to "25"; since adding stops at ten entries, the gap search reads code.get(i)
        // only for i below 10.
        for (int i = 1; i < 26; i++) {
            code.add("" + i);

        }

    }

    @OnClick({R.id.iv_title_back, R.id.iv_title_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                removeFragment();
                break;
            case R.id.iv_title_right:
                // Adding is refused once ten entries exist.
                if (CmdValues.size() < 10) {
                    new MikyouCommonDialog2(getActivity(), R.layout.add_communication_dialog, getActivity().getResources().getString(R.string.Communication_dialog_title))
                            .setOnDiaLogListener(new MikyouCommonDialog2.OnDialogListener() {
                                @Override
                                public void dialogPositiveListener(View customView, DialogInterface dialog, int whichButton) {
                                    EditText et_name = (EditText) customView.findViewById(R.id.et_name);
                                    EditText et_number = (EditText) customView.findViewById(R.id.et_number);
                                    name = et_name.getText().toString().trim();
                                    String number = et_number.getText().toString().trim();
                                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)) {
                                        // find the first free slot in the sorted list
                                        position = null;
                                        // With slots 1,2,4 the entry at index 2 is "4", not "3",
                                        // so position becomes "3"; this relies on CmdValues being
                                        // in ascending order.
                                        for (int i = 0; i < CmdValues.size(); i++) {
                                            String cmdValue = CmdValues.get(i);
                                            if (!cmdValue.split(",")[0].equals(code.get(i))) {
                                                position = code.get(i);
                                                break;
                                            }
                                        }
                                        // No gap found: slots 1,2,3 give the last slot plus one,
                                        // "4"; an empty list gives "1".
                                        if (position == null) {
                                            if (CmdValues.size() > 0) {
                                                String cmdValue = CmdValues.get(CmdValues.size() - 1);
                                                position = String.valueOf(Integer.parseInt(cmdValue.split(",")[0]) + 1);
                                            } else position = "1";
                                        }
                                        showDialog();
                                        sendCommandAsyncTask = new SendCommandAsyncTask();
                                        // The command value is slot, name and number joined by
                                        // commas; the name kept in the field makes the send task
                                        // register a voice entry for this slot.
                                        sendCommandAsyncTask.execute(position + "," + name + "," + number);
                                        dialog.dismiss();
                                    } else
                                        Tools.ToastMessage(getActivity(), R.string.Communication_toast);
                                }

                                @Override
                                public void dialogNegativeListener(View customView, DialogInterface dialog, int whichButton) {
                                }
                            }).showDialog();
                } else {
                    Tools.ToastMessage(getActivity(), R.string.Communication_toast_toplimit);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int pos) {
        // Fields are [0] slot, [1] name, [2] number, [3] type; reading split[3] needs at least
        // four fields, and String.split drops trailing empty ones.
        final String[] split = CmdValues.get(pos).split(",");
        // Kept in the field so the send task passes this slot along with the voice entry.
        position = split[0];
        dialog2 = new MikyouCommonDialog2(getActivity(), R.layout.add_communication_dialog, getActivity().getResources().getString(R.string.Communication_dialog_title_edit))
                .setOnDiaLogListener(new MikyouCommonDialog2.OnDialogListener() {
                    @Override
                    public void dialogPositiveListener(View customView, DialogInterface dialog, int whichButton) {
                        sendCommandAsyncTask = new SendCommandAsyncTask();
                        // Uses the fragment fields et_name and et_number, which are bound to this
                        // dialog's views further down, before it is shown.
                        name = et_name.getText().toString().trim();
                        // The slot stays split[0], so the edit is sent for the same slot.
                        sendCommandAsyncTask.execute(split[0] + "," + name + "," + et_number.getText().toString().trim());
                        dialog.dismiss();
                    }

                    @Override
                    public void dialogNegativeListener(View customView, DialogInterface dialog, int whichButton) {
                    }
                });
        View dialogView = dialog2.getDialogView();
        et_name = (EditText) dialogView.findViewById(R.id.et_name);
        et_number = (EditText) dialogView.findViewById(R.id.et_number);
        // For type "1" and "2" entries the number field is disabled and greyed, so only the name
        // can be changed.
        if (split[3].equals("1") || split[3].equals("2")) {
            et_number.setEnabled(false);
            et_number.setTextColor(Color.GRAY);

        }
        et_name.setText(split[1]);
        et_number.setText(split[2]);
        dialog2.showDialog();
    }

    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, final int adapterPosition, int menuPosition, int direction) {

            closeable.smoothCloseMenu();
            new MikyouCommonDialog2(getActivity(), getActivity().getResources().getString(R.string.Communication_dialog_delete), getActivity().getResources().getString(R.string.Communication_dialog_delete_title))
                    .setOnDiaLogListener(new MikyouCommonDialog2.OnDialogListener() {
                        @Override
                        public void dialogPositiveListener(View v, DialogInterface dialog, int whichButton) {
                            // adapterPosition indexes CmdValues directly, since the adapter is
                            // built over that same list.
                            String cmdValue = CmdValues.get(adapterPosition);
                            showDialog();
                            // Cleared so the send task sends no voice entry for the removed slot.
                            name = null;
                            // For a type "2" entry the fifth field is the user ID to unbind once
                            // the delete is answered.
                            if (cmdValue.split(",")[3].equals("2")) {
                                isNonMaster = true;
                                NonMasterUserID = cmdValue.split(",")[4];

                            }
                            sendCommandAsyncTask = new SendCommandAsyncTask();
                            // Sends the slot with empty name and number fields, e.g. "4,,".
                            sendCommandAsyncTask.execute(cmdValue.split(",")[0] + ",,");
                            dialog.dismiss();
                        }

                        @Override
                        public void dialogNegativeListener(View v, DialogInterface dialog, int whichButton) {
                        }
                    }).showDialog();

        }
    };

    /**
     * Sorts in place, ascending, by comparing each index with every later one and swapping when
     * out of order, so after pass i array[i] holds the smallest remaining value; [3,1,2] becomes
     * [1,3,2], then [1,2,3]. The XOR swap needs i != j, which holds because j starts at i + 1.
     * Returns the same array it was given.
     */
    public int[] bubbleSortball(int[] array) {

        for (int i = 0; i < array.length; i++) {
            for (int j = i + 1; j < array.length; j++) {
                if (array[i] > array[j]) {
                    array[i] ^= array[j];
                    array[j] = array[i] ^ array[j];
                    array[i] ^= array[j];
                }
            }
        }
        return array;
    }

    private class SendTelephoneBookVoiceAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            sendTelephoneBookVoiceDAL = new SendTelephoneBookVoiceDAL();
            // params are the name and the slot text, parsed here as an int; the DAL is kept in a
            // field so onPostExecute can read its state.
            return sendTelephoneBookVoiceDAL.sendTelephoneBookVoice(sp.getString("SerialNumber", ""), Integer.parseInt(sp.getString("DeviceID", "")), params[0], Integer.parseInt(params[1]));
        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.equals("NetworkError")) {
                if (sendTelephoneBookVoiceDAL.returnstate().equals(Constant.SUCCESS)) {
                }
            }
        }
    }

    private class UnboundDeviceAsyncTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {

            unboundDevicesDAL = new UnboundDevicesDAL();

            // params[0] is the user ID taken from a deleted type "2" entry.
            return unboundDevicesDAL.unboundDevice(params[0], Integer.valueOf(sp.getString("DeviceID", "")), sp.getString("SerialNumber", ""));
        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.equals("NetworkError")) {
                if (unboundDevicesDAL.returnstate().equals(Constant.SUCCESS)) {
                }
            }
        }
    }

    private class SendCommandAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            sendCommandDAL = new SendCommandDAL();

            // params[0] is the whole entry text, such as "3,name,number" or "3,,"; every send uses
            // the COMMUNICATION command type.
            return sendCommandDAL.sendCommand(sp.getString("SerialNumber", ""), Integer.valueOf(sp.getString("DeviceID", "")), Constant.COMMUNICATION, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            // On "NetworkError" nothing below runs: no unbind, no voice entry, no reload. A pending
            // unbind is dropped and the progress dialog is closed.
            if (!result.equals("NetworkError")) {
                // SUCCESS and ERROR_1012 pick the online and offline toasts; other states show no
                // toast but still run the steps below.
                if (sendCommandDAL.returnstate().equals(Constant.SUCCESS)) {

                    Tools.ToastMessage(getActivity(), R.string.Toast_Online);

                } else if (sendCommandDAL.returnstate().equals(Constant.ERROR_1012)) {

                    Tools.ToastMessage(getActivity(), R.string.Toast_Offline);
                }

                // Runs the unbind queued by a type "2" delete once, then clears it so later sends
                // do not repeat it.
                if (isNonMaster && !TextUtils.isEmpty(NonMasterUserID)) {
                    unboundDeviceAsyncTask = new UnboundDeviceAsyncTask();
                    unboundDeviceAsyncTask.execute(Integer.parseInt(NonMasterUserID));
                    isNonMaster = false;
                    NonMasterUserID = null;
                }
                // A delete leaves name null, so only adds and edits send the voice entry.
                if (!TextUtils.isEmpty(name)) {
                    sendTelephoneBookVoiceAsyncTask = new SendTelephoneBookVoiceAsyncTask();
                    // execute takes name and position as they are now, so nulling position right
                    // after does not change this task's input.
                    sendTelephoneBookVoiceAsyncTask.execute(name, position);
                }
                position = null;
                // Reloads the list so it shows the server's state after the change.
                getSendCommandValueAsyncTask = new GetSendCommandValueAsyncTask();
                getSendCommandValueAsyncTask.execute();

            } else {
                // The delete did not reach the device, so a later command unbinds no one.
                isNonMaster = false;
                NonMasterUserID = null;
            }
            dissmissProgressDialog();
        }
    }

    private class GetSendCommandValueAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strs) {

            getSendCommandValueDAL = new GetSendCommandValueDAL();

            // Fetches the stored COMMUNICATION command value for this device.
            return getSendCommandValueDAL.getSendCommandValue(Integer.valueOf(sp.getString("DeviceID", "")), Constant.COMMUNICATION);
        }

        @Override
        protected void onPostExecute(String result) {

            if (!result.equals("NetworkError")) {
                if (getSendCommandValueDAL.returnstate().equals(Constant.SUCCESS)) {
                    // Cleared only on SUCCESS, so other states and NetworkError keep the old list.
                    CmdValues.clear();
                    CmdValue = getSendCommandValueDAL.returnCommandValue();
                    if (!TextUtils.isEmpty(CmdValue)) {
                        // Entries are joined by '|', and each starts with its slot number before
                        // the first comma.
                        String[] strs = CmdValue.split("\\|");
                        int[] Values = new int[strs.length];
                        Map<String, String> maps = new HashMap<>();
                        // Slots are sorted as ints so "10" follows "9", where text order would put
                        // it before "2"; a slot that isn't a number makes Integer.valueOf throw.
                        for (int i = 0; i < strs.length; i++) {
                            String key = strs[i].split(",")[0];
                            maps.put(key, strs[i]);
                            Values[i] = Integer.valueOf(key);
                        }
                        Arrays.sort(Values);
                        for (int i = 0; i < Values.length; i++) {
                            int key = Values[i];
                            // Looks up by the int turned back into text, so a slot written as "03"
                            // is not found and its entry is left out; a repeated slot adds the
                            // last entry with that slot twice.
                            if (maps.containsKey("" + key)) {
                                CmdValues.add(maps.get("" + key));
                            }
                        }
                    }
                    smRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    // The swipe creator is set again together with a new adapter.
                    smRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
                    smRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
                    // Every successful load replaces the adapter with a new one over the same
                    // list.
                    adapter = new CommunicationAdapter(getActivity(), CmdValues);
                    adapter.setOnItemClickListener(CommunicationFragment.this);
                    smRecyclerView.setAdapter(adapter);


                } else if (getSendCommandValueDAL.returnstate().equals(Constant.ERROR_1013)) {
                }
            }
            // Closes the progress dialog shown before the load, on NetworkError as well.
            dissmissProgressDialog();

        }
    }

}
