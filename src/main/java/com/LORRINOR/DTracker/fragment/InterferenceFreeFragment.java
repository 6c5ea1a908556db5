/*
 * Edits a device's interference-free command, which the server stores as one comma-separated
 * string: two leading fields followed by the list entries. GetSendCommandValueAsyncTask fetches
 * the string into CmdValue and splits the entries into CmdValues, which back the swipe list.
 * Swiping an entry and confirming the dialog rebuilds the string without that entry and sends it
 * through SendCommandAsyncTask, which then fetches the value again. Tapping a row or an add
 * control opens AddInterferenceFreeFragment with the full CmdValue, plus the tapped entry or an
 * empty string.
 */
package com.LORRINOR.DTracker.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.adapter.InterferenceFreeAdapter;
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

public class InterferenceFreeFragment extends BaseFragment implements OnItemClickListener {

    @BindView(R.id.iv_title_right)
    ImageView ivTitleRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.iv_print)
    ImageView ivPrint;
    @BindView(R.id.tv_add_content)
    TextView tvAddContent;
    @BindView(R.id.ll_add)
    PercentLinearLayout llAdd;
    @BindView(R.id.smRecyclerView)
    SwipeMenuRecyclerView smRecyclerView;
    private InterferenceFreeAdapter adapter;
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu,
                                 int viewType) {
            // Every row gets one right-side delete item with a transparent background and a width
            // of 100.
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                    .setImage(R.drawable.item_delete)
                    .setBackgroundColor(Color.parseColor("#00000000")).setWidth(100)
                    .setHeight(LayoutParams.MATCH_PARENT);
            swipeRightMenu.addMenuItem(deleteItem);// Add menu items to the right
        }
    };
    private SendCommandDAL sendCommandDAL;
    private SendCommandAsyncTask sendCommandAsyncTask;
    private SharedPreferences sp;
    private GetSendCommandValueAsyncTask getSendCommandValueAsyncTask;
    private GetSendCommandValueDAL getSendCommandValueDAL;
    /**
     * CmdValue holds the full server string, and CmdValues holds only the fields after the first
     * two.
     */
    private String CmdValue;
    private List<String> CmdValues;
    /**
     * stringBuffer is reused for every deletion and is created in initView, so it must exist
     * before any swipe delete.
     */
    private StringBuffer stringBuffer;
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {


        public void onItemClick(Closeable closeable, final int adapterPosition, int menuPosition, int direction) {
            closeable.smoothCloseMenu();// Close menu
            MikyouCommonDialog2 mikyouCommonDialog2 = new MikyouCommonDialog2(getActivity(), getActivity().getResources().getString(R.string.Communication_dialog_delete), getActivity().getResources().getString(R.string.Communication_dialog_delete_title));
            mikyouCommonDialog2.setOnDiaLogListener(new MikyouCommonDialog2.OnDialogListener() {
                @Override
                public void dialogPositiveListener(View view, DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showDialog();
                    // The first field is kept and the second is lowered by one. For example,
                    // "1,2,A,B" gives "1,1,", and deleting position 0 then sends "1,1,B". Deleting
                    // the only entry of "1,1,A" sends "1,0,".
                    String value = CmdValue.split(",")[0] + "," + (Integer.parseInt(CmdValue.split(",")[1]) - 1)+",";
                    // adapterPosition indexes CmdValues because the adapter is built directly on
                    // that list. The entry is left out of a copy: the shown list changes only with
                    // the reload after a send that reached the server.
                    List<String> rest = new ArrayList<String>(CmdValues);
                    // The guard stops remove from running on an empty copy.
                    if(rest.size()>0){
                        rest.remove(adapterPosition);
                    }
                    // The buffer is cleared first so text from an earlier deletion does not leak
                    // into this command.
                    stringBuffer.delete(0,stringBuffer.length());
                    for(int i=0;i<rest.size();i++){
                       stringBuffer.append(rest.get(i)+",");
                    }
                    // This drops the trailing comma, because value already ends with one and joins
                    // the two parts.
                    if(stringBuffer.length()>0){
                        stringBuffer.deleteCharAt(stringBuffer.length()-1);
                    }
                    // The progress dialog shown above is closed in this task's onPostExecute.
                    sendCommandAsyncTask = new SendCommandAsyncTask();
                    sendCommandAsyncTask.execute(value+stringBuffer.toString());

                }

                @Override
                public void dialogNegativeListener(View view, DialogInterface dialog, int which) {


                }
            }).showDialog();
        }
    };

    public static InterferenceFreeFragment newInstance() {

        return new InterferenceFreeFragment();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        sp = MyApplication.getSp();
        tvTitle.setText(getActivity().getResources().getString(R.string.InterferenceFreeSettings_title));
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.drawable.add);
        tvAddContent.setText(getActivity().getResources().getString(R.string.InterferenceFreeSettings_void_text));
        ivPrint.setImageResource(R.drawable.interference_fress);
        CmdValues = new ArrayList<String>();
        getSendCommandValueAsyncTask = new GetSendCommandValueAsyncTask();
        getSendCommandValueAsyncTask.execute();

        stringBuffer = new StringBuffer();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warning_message;
    }


    @OnClick({R.id.iv_title_back, R.id.iv_title_right, R.id.btn_add})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                removeFragment();
                break;
            case R.id.iv_title_right:
                startFragment(CmdValue,"");
                break;
            case R.id.btn_add:
                startFragment(CmdValue,"");
                break;
        }
    }

    /**
     * The add screen always receives the current full CmdValue. manual is empty for adding and is
     * the tapped entry for editing.
     */
    private void startFragment(String cmdValue,String manual) {
        addFragment(AddInterferenceFreeFragment.newInstance(CmdValue,manual));
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onItemClick(int position) {
        // position indexes CmdValues because the adapter is built on that same list.
        startFragment(CmdValue,CmdValues.get(position));
    }

    private class SendCommandAsyncTask extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... params) {
            sendCommandDAL = new SendCommandDAL();
            // The command type is Constant.InterferenceFree, the same key the read task uses, so
            // the write replaces the value that the list was built from.
            return sendCommandDAL.sendCommand(sp.getString("SerialNumber", ""), Integer.valueOf(sp.getString("DeviceID", "")), Constant.InterferenceFree, params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // Any server answer, including failure states, triggers a fresh read so the list
            // matches what the server now holds.
            if (!s.equals("NetworkError")) {
                if (sendCommandDAL.returnstate().equals(Constant.SUCCESS)) {
                    Tools.ToastMessage(getActivity(), R.string.InterferenceFreeSettings_delete);
                } else if (sendCommandDAL.returnstate().equals(Constant.ERROR_1012)) {
                    Tools.ToastMessage(getActivity(), R.string.Toast_Offline);
                }
                getSendCommandValueAsyncTask = new GetSendCommandValueAsyncTask();
                getSendCommandValueAsyncTask.execute();
            }
            // This closes the dialog opened in the swipe-delete positive callback, including when
            // the network fails.
            dissmissProgressDialog();
        }
    }

    private class GetSendCommandValueAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            getSendCommandValueDAL = new GetSendCommandValueDAL();
            // The DeviceID preference defaults to "", which Integer.valueOf rejects, so it must be
            // stored before this runs.
            return getSendCommandValueDAL.getSendCommandValue(Integer.valueOf(sp.getString("DeviceID", "")), Constant.InterferenceFree);
        }

        @Override
        protected void onPostExecute(String s) {
            if (!s.equals("NetworkError")) {
                if (getSendCommandValueDAL.returnstate().equals(Constant.SUCCESS)) {
                    // CmdValues is cleared and refilled rather than replaced, and a new adapter is
                    // built on it below.
                    CmdValues.clear();
                    // The placeholder is hidden first and shown again only when the value has no
                    // entries.
                    llAdd.setVisibility(View.GONE);
                    CmdValue = getSendCommandValueDAL.returnCommandValue();
                    String[] valueSplit = CmdValue.split(",");
                    // Fields 0 and 1 are the header that the delete path rewrites. A value such as
                    // "1,0" has two fields, so it yields an empty list and the placeholder.
                    if(valueSplit.length>2){
                        for(int i=2;i<valueSplit.length;i++){
                            CmdValues.add(valueSplit[i]);
                        }
                    }else {
                        llAdd.setVisibility(View.VISIBLE);
                    }
                    // Each successful read resets the layout manager, the swipe menu and the
                    // listeners along with the adapter.
                    smRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    smRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
                    smRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
                     adapter = new InterferenceFreeAdapter(getActivity(),CmdValues);
                    adapter.setOnItemClickListener(InterferenceFreeFragment.this);
                    smRecyclerView.setAdapter(adapter);

                } else if (getSendCommandValueDAL.returnstate().equals(Constant.ERROR_1013)) {
                    // When the server returns Constant.ERROR_1013, CmdValue becomes a two-field
                    // value with no entries, which gives the add screen a starting string.
                    CmdValue = "1,0";
                    llAdd.setVisibility(View.VISIBLE);
                }


            }

        }
    }
}
