/*
 * Shows a device's alarm messages as a paged list that the user can pull to refresh, extend by
 * scrolling to the bottom, and clear in one go. Every load runs in a GetAlarmListAsycnTask. It
 * reads the device ID from shared preferences and asks for page PageNo of PageCount items. On
 * return it either replaces the shared oldData list (page 1) or appends to it. Pull-to-refresh
 * resets PageNo to 1, the scroll listener increments it, and a successful clear empties the list
 * and starts another load. oldData is the same list the adapter was built on, so changing it and
 * notifying the adapter updates the screen.
 */
package com.LORRINOR.DTracker.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.adapter.WarningMessageAdapter;
import com.LORRINOR.DTracker.bin.GetAlarmListBin;
import com.LORRINOR.DTracker.logic.ClearAlarmsDAL;
import com.LORRINOR.DTracker.logic.GetAlarmListArrBin;
import com.LORRINOR.DTracker.logic.GetAlarmListDAL;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MikyouCommonDialog2;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.OnItemClickListener;
import com.LORRINOR.DTracker.utils.ProgressDialog;
import com.LORRINOR.DTracker.utils.Tools;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Also registered as the adapter's item-click listener, but onItemClick does nothing, so taps on
 * alarm rows have no effect.
 */
public class WarningMessageActivity extends AppCompatActivity implements OnItemClickListener {

    @BindView(R.id.iv_title_back)
    ImageView ivTitleBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_title_right)
    ImageView ivTitleRight;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.smRecyclerView)
    SwipeMenuRecyclerView smRecyclerView;
    private boolean buttonType = true;
    /**
     * Replaced by each list task in doInBackground and read back in that task's onPostExecute, so
     * it holds the DAL of whichever task was started last.
     */
    private GetAlarmListDAL getAlarmListDAL;
    private GetAlarmListBin getAlarmListBin;
    /**
     * Backing list shared with the adapter. It is cleared and refilled rather than reassigned, so
     * the adapter keeps seeing the current contents.
     */
    private List<GetAlarmListArrBin> oldData;
    private ClearAlarmsAsyncTask clearAlarmsAsyncTask;
    private ClearAlarmsDAL clearAlarmsDAL;
    private GetAlarmListAsycnTask getAlarmListAsycnTask;
    //分页
    private int PageNo = 1;
    /**
     * Page size sent with every request, so each scroll to the bottom asks for one more page of
     * this many alarms.
     */
    private int PageCount = 20;
    private WarningMessageAdapter adapter;
    private ProgressDialog dialog;
    /**
     * True while a scroll-triggered load is in flight. The scroll listener sets it, and the
     * onPostExecute of every list load clears it, whatever the outcome.
     */
    private boolean isLoadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning_message_1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //透明状态栏
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            //透明导航栏
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        ButterKnife.bind(this);
        // Shown at once and dismissed by the first load's onPostExecute; the same dialog is shown
        // again while a clear runs.
        dialog = ProgressDialog.show(WarningMessageActivity.this, getResources().getString(R.string.Loading_content));
        tvTitle.setText(getResources().getString(R.string.WarningMessage_title));

        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.drawable.delete_drawable);

        oldData = new ArrayList<>();
        adapter = new WarningMessageAdapter(WarningMessageActivity.this,oldData);
        adapter.setOnItemClickListener(this);

        // No layout manager is set here. It is installed when page 1 arrives, so the RecyclerView
        // lays nothing out before that.
        smRecyclerView.setAdapter(adapter);

        //下拉刷新
        swipeLayout.setOnRefreshListener(mOnRefreshListener);

        // The first load runs with the initial PageNo of 1, so its result takes the replace branch
        // in onPostExecute.
        getAlarmListAsycnTask = new GetAlarmListAsycnTask();
        getAlarmListAsycnTask.execute();
    }

    //下拉刷新
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Resetting to 1 makes the result replace the whole list instead of being appended to
            // what is shown.
            PageNo = 1;
            getAlarmListAsycnTask = new GetAlarmListAsycnTask();
            getAlarmListAsycnTask.execute();
        }
    };
    //上拉加载
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // canScrollVertically(1) is false once the list cannot move further down. That is
            // taken as the bottom, and the next page of PageCount items is requested, one page at
            // a time: no other is asked for until it has arrived.
            if (!isLoadingMore && !recyclerView.canScrollVertically(1)) {
                isLoadingMore = true;
                // Incremented before the task starts because doInBackground reads PageNo when
                // building the request; after the first page, the next request asks for PageNo 2
                // with PageCount 20.
                PageNo++;
                getAlarmListAsycnTask = new GetAlarmListAsycnTask();
                getAlarmListAsycnTask.execute();
            }

        }
    };

    @OnClick({R.id.iv_title_back, R.id.iv_title_right})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.iv_title_right:
                new MikyouCommonDialog2(WarningMessageActivity.this,getResources().getString(R.string.WarningMessage_dialog_content),
                        getResources().getString(R.string.WarningMessage_dialog_title)).setOnDiaLogListener(new MikyouCommonDialog2.OnDialogListener() {
                    @Override
                    public void dialogPositiveListener(View view, DialogInterface dialog, int which) {
                        // Inside this callback, dialog is the confirmation dialog's
                        // DialogInterface, so the activity's progress dialog must be reached
                        // through WarningMessageActivity.this.
                        WarningMessageActivity.this.dialog.show();
                        clearAlarmsAsyncTask = new ClearAlarmsAsyncTask();
                        clearAlarmsAsyncTask.execute();
                        dialog.dismiss();
                    }

                    @Override
                    public void dialogNegativeListener(View view, DialogInterface dialog, int which) {

                    }
                }).showDialog();
                break;
        }
    }

    private class ClearAlarmsAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            clearAlarmsDAL = new ClearAlarmsDAL();
            // The device ID is stored as a string and parsed here, so an empty or non-numeric
            // value makes Integer.parseInt throw NumberFormatException. The user ID falls back to
            // -1 when absent.
            return clearAlarmsDAL.clearAlarm(Integer.parseInt(MyApplication.getSp().getString("DeviceID", "")),
                    MyApplication.getSp().getInt("userID", -1));
        }

        @Override
        protected void onPostExecute(String s) {
            // A result of "NetworkError" skips the state check and goes straight to dismissing the
            // dialog.
            if(!s.equals("NetworkError")){
                if (clearAlarmsDAL.returnstate().equals(Constant.SUCCESS)) {
                    Tools.ToastMessage(WarningMessageActivity.this, R.string.WarningMessage_delete);
                    oldData.clear();
                    adapter.notifyDataSetChanged();
                    // The progress dialog stays up on this path; the reload's onPostExecute
                    // dismisses it.
                    getAlarmListAsycnTask = new GetAlarmListAsycnTask();
                    getAlarmListAsycnTask.execute();
                    return;
                }
            }
            // A failed clear keeps the list and closes the progress dialog.
            dialog.dismiss();
        }
    }

    @Override
    public void onItemClick(int postion) {

    }

    private class GetAlarmListAsycnTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            getAlarmListDAL = new GetAlarmListDAL();
            // PageNo is read here, on the background thread, at the moment the request is built.
            return getAlarmListDAL.getAlarmList(Integer.parseInt(MyApplication.getSp().getString("DeviceID", "")), PageNo,PageCount);
        }

        @Override
        protected void onPostExecute(String s) {
            if(!s.equals("NetworkError")){
                if (getAlarmListDAL.returnstate().equals(Constant.SUCCESS)) {
                    getAlarmListBin = getAlarmListDAL.returnResult();
                    // Page 1 replaces the list and installs the layout manager and scroll
                    // listener; any later page is appended.
                    if (PageNo == 1) {
                        oldData.clear();
                        oldData.addAll(getAlarmListBin.arr);
                        adapter.notifyDataSetChanged();
                        smRecyclerView.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(WarningMessageActivity.this));
                        // Removing before adding keeps exactly one scroll listener registered,
                        // however many times page 1 is reloaded.
                        smRecyclerView.removeOnScrollListener(mOnScrollListener);
                        smRecyclerView.addOnScrollListener(mOnScrollListener);
                        adapter.setOnItemClickListener(WarningMessageActivity.this);
                    } else {
                        try {
                            oldData.addAll(getAlarmListBin.arr);
                            // Any exception while appending is printed and swallowed, and the
                            // resets below still run.
                            adapter.upData(oldData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (getAlarmListDAL.returnstate().equals(Constant.ERROR_1015)) {
                    Tools.ToastMessage(WarningMessageActivity.this, R.string.WarningMessage_toast_void);
                }
            }
            // These three resets run for every outcome, including "NetworkError", so the spinner,
            // dialog and load guard never stay set after a load finishes.
            swipeLayout.setRefreshing(false);
            dialog.dismiss();
            isLoadingMore = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the Umeng analytics SDK records this screen's visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
