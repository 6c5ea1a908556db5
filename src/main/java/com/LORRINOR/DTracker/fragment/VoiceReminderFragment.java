/*
 * Lists the voice reminders stored for the current device and lets the user add, edit and delete
 * them. initView opens a progress dialog and starts a fetch task that splits the server's answer
 * into CmdValues and binds it to a swipe-menu list. The title button, the placeholder button and
 * row taps open AddVoiceReminderFragment with that list and either the tapped entry or "" for a
 * new one. A swipe delete asks for confirmation, runs the delete task with the entry's id, and on
 * success starts the fetch again. CmdValues, the preferences and the DAL fields are shared between
 * the UI thread and these tasks.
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
import com.LORRINOR.DTracker.adapter.VoiceReminderAdapter;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.logic.DeleteIntelligenceTipsDAL;
import com.LORRINOR.DTracker.logic.GetSendCommandValueDAL;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MikyouCommonDialog2;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.OnItemClickListener;
import com.LORRINOR.DTracker.utils.SpaceItemDecoration;
import com.LORRINOR.DTracker.utils.TimeUtils;
import com.LORRINOR.DTracker.utils.Tools;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.util.ArrayList;

/**
 * desc：语音提醒界面
 */

public class VoiceReminderFragment extends BaseFragment implements OnItemClickListener{
    @BindView(R.id.smRecyclerView)
    SwipeMenuRecyclerView smRecyclerView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_title_right)
    ImageView ivTitleRight;
    @BindView(R.id.iv_print)
    ImageView ivPrint;
    @BindView(R.id.tv_add_content)
    TextView tvAddContent;
    @BindView(R.id.ll_add)
    PercentLinearLayout llAdd;
    private GetSendCommandValueAsyncTask getSendCommandValueAsyncTask;
    /**
     * Each DAL field is written in its task's doInBackground and read in its onPostExecute;
     * AsyncTask runs the two in that order, so the read sees the DAL of the same run.
     */
    private GetSendCommandValueDAL getSendCommandValueDAL;
    private String CmdValue;
    /**
     * Each entry is one comma-separated reminder; field 0 is the id sent on delete, and when field
     * 1 is "1" field 2 is a time compared with TimeUtils.getCurrentTime. The same list object is
     * passed to AddVoiceReminderFragment and to the adapter.
     */
    private ArrayList<String> CmdValues;
    /**
     * Set in initView before any task starts; both tasks read DeviceID from it, and it must hold a
     * decimal integer string or the parse throws.
     */
    private SharedPreferences sp;
    private DeleteIntelligenceTipsAsyncTask deleteIntelligenceTipsAsyncTask;
    private DeleteIntelligenceTipsDAL deleteIntelligenceTipsDAL;
    private VoiceReminderAdapter adapter;

    public static VoiceReminderFragment newInstance() {
        return new VoiceReminderFragment();
    }
    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        sp = MyApplication.getSp();
        CmdValues = new ArrayList<>();
        tvTitle.setText(getActivity().getResources().getString(R.string.Voice_reminder_title));
        ivTitleRight.setImageResource(R.drawable.add);
        ivTitleRight.setVisibility(View.VISIBLE);
        ivPrint.setImageResource(R.drawable.voice_reminder_void);
        tvAddContent.setText(getActivity().getResources().getString(R.string.AddVoiceReminder_add_content));

        // The progress dialog opened here is closed by the fetch task's onPostExecute on every
        // outcome.
        showDialog();
        getSendCommandValueAsyncTask = new GetSendCommandValueAsyncTask();
        getSendCommandValueAsyncTask.execute();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warning_message;
    }

    @OnClick({R.id.iv_title_back, R.id.iv_title_right, R.id.btn_add})
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.iv_title_right:
                // The title button stops at 4 reminders; the placeholder's btn_add opens the
                // editor without this check.
                if (CmdValues.size()>=4){
                    Tools.ToastMessage(getActivity(), R.string.Voice_reminder_toplimit);
                }else {
                    // An empty CmdValue opens the editor for a new reminder; onItemClick passes
                    // the tapped entry instead.
                    startFragment(CmdValues, "");
                }
                break;
            case R.id.iv_title_back:
                removeFragment();
                break;
            case R.id.btn_add:
                startFragment(CmdValues, "");
                break;
        }
    }
    @Override
    public void onItemClick(int position) {
        String CmdValue = CmdValues.get(position);
        // Entries whose second field is "1" carry a time in the third; if it is below the current
        // time, the entry is reported as expired and not opened. For example, "15,1,900" with a
        // current time of 1000 toasts, while "12,0" always opens.
        if (CmdValue.split(",")[1].equals("1")) {
            if (Long.parseLong(CmdValue.split(",")[2]) < TimeUtils.getCurrentTime()) {
                Tools.ToastMessage(getActivity(), R.string.Voice_expire);
            } else {
                startFragment(CmdValues, CmdValue);
            }
        }else{
            startFragment(CmdValues, CmdValue);
        }
    }
    /**
     * 启动fragment
     */
    private void startFragment(ArrayList<String> CmdValues, String CmdValue) {
        addFragment(AddVoiceReminderFragment.newInstance(CmdValues, CmdValue));
    }
    /**
     * 点击删除按钮监听
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, final int adapterPosition, int menuPosition, int direction) {
            closeable.smoothCloseMenu();
            // adapterPosition is used directly as an index into CmdValues, the list the adapter
            // was built from.
            final String[] split = CmdValues.get(adapterPosition).split(",");
            new MikyouCommonDialog2(getActivity(), getResources().getString(R.string
                    .Voice_delete_content), getResources().getString(R.string.Voice_delete_title)).setOnDiaLogListener(new MikyouCommonDialog2.OnDialogListener() {
                @Override
                public void dialogPositiveListener(View mView, DialogInterface dialog, int which) {
                    // VoiceReminderFragment.this is needed because the listener's dialog parameter
                    // hides the fragment's progress dialog field.
                    VoiceReminderFragment.this.dialog.show();
                    deleteIntelligenceTipsAsyncTask = new DeleteIntelligenceTipsAsyncTask();
                    // The reminder id is the entry's first field, parsed as an int.
                    deleteIntelligenceTipsAsyncTask.execute(Integer.parseInt(split[0]));
                    dialog.dismiss();
                }

                @Override
                public void dialogNegativeListener(View mView, DialogInterface dialog, int which) {

                }
            }).showDialog();
        }
    };
    /**
     * 设置删除按钮的相关参数
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            // Each row gets one delete item in its right-hand menu, with a transparent background,
            // a width of 100 and the full row height.
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                    .setImage(R.drawable.item_delete)
                    .setBackgroundColor(Color.parseColor("#00000000"))
                    .setWidth(100)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };

    /**
     * 删除提醒
     */
    private class DeleteIntelligenceTipsAsyncTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            deleteIntelligenceTipsDAL = new DeleteIntelligenceTipsDAL();
            // DeviceID is parsed with Integer.parseInt, and the serial number is sent as stored,
            // or "" when none is stored.
            return deleteIntelligenceTipsDAL.deleteIntelligenceTip(Integer.parseInt(sp.getString("DeviceID",
                    "")), params[0], sp.getString("SerialNumber", ""));
        }

        @Override
        protected void onPostExecute(String result) {
            // A network error or a non-zero state leaves the list unchanged and closes the
            // progress dialog. Only a successful delete shows the toast and reloads the list from
            // the server, whose answer closes the dialog.
            if (!result.equals("NetworkError")) {
                if (deleteIntelligenceTipsDAL.returnstate().equals(Constant.SUCCESS)) {
                    Tools.ToastMessage(getActivity(), R.string.WarningMessage_delete);
                    getSendCommandValueAsyncTask = new GetSendCommandValueAsyncTask();
                    getSendCommandValueAsyncTask.execute();
                    return;
                }
            }
            dissmissProgressDialog();
        }

    }

    /**
     * 获取语音提醒内容
     */
    private class GetSendCommandValueAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            getSendCommandValueDAL = new GetSendCommandValueDAL();
            // Integer.valueOf needs a stored numeric DeviceID, which is sent together with
            // Constant.VOICE.
            return getSendCommandValueDAL.getSendCommandValue(Integer.valueOf(sp.getString("DeviceID", "")),
                    Constant.VOICE);
        }

        @Override
        protected void onPostExecute(String result) {
            // The list is cleared on state "0" and on "1013" (no reminders), so a failed reload
            // keeps the previously shown entries.
            if (!result.equals("NetworkError")) {
            if (getSendCommandValueDAL.returnstate().equals(Constant.SUCCESS)) {
                CmdValues.clear();
                CmdValue = getSendCommandValueDAL.returnCommandValue();
                if (!(TextUtils.isEmpty(CmdValue))) {
                    // The result holds entries joined by "|"; the pipe is escaped because
                    // String.split takes a regular expression, where a bare | would split between
                    // every character. For example, "12,0|15,1,900" gives the two entries "12,0"
                    // and "15,1,900".
                    String[] split = CmdValue.split("\\|");
                    for (int i = 0; i < split.length; i++) {
                        CmdValues.add(split[i]);
                    }
                    // The layout manager, swipe menu and listener are set again on each reload,
                    // and a new adapter is built over the refilled list.
                    smRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    // The spacing is added once, not again with each reload.
                    if (smRecyclerView.getItemDecorationCount() == 0) {
                        smRecyclerView.addItemDecoration(new SpaceItemDecoration(15));
                    }
                    smRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
                    smRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
                    adapter = new VoiceReminderAdapter(getActivity(), CmdValues);
                    adapter.setOnItemClickListener(VoiceReminderFragment.this);
                    smRecyclerView.setAdapter(adapter);
                }else {
                    // A successful but empty result shows the add placeholder instead of a list.
                    llAdd.setVisibility(View.VISIBLE);
                }

            } else if (getSendCommandValueDAL.returnstate().equals(Constant.ERROR_1013)) {
                CmdValues.clear();
                llAdd.setVisibility(View.VISIBLE);
            }
            // The rows follow the list as loaded, so none remain after the last delete.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
            // Closes the progress dialog on every outcome, including NetworkError and states other
            // than success and 1013.
            dissmissProgressDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
