/*
 * Replays one device's recorded positions for a chosen day on a Baidu map. Picking a date, by the
 * dialog or the previous-day and next-day buttons, goes through getTime. getTime clears the map
 * and any running playback, then starts GetDevicesHistoryAsyncTask for that day's start and end
 * times. Its onPostExecute marks the first point and, when there are at least two points, starts a
 * Timer that posts message 100 every second. The Handler then moves a marker one point per tick,
 * updates the bubble and extends the drawn line until the last point.
 */
package com.LORRINOR.DTracker.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.bin.GetDevicesHistoryArrBin;
import com.LORRINOR.DTracker.bin.GetDevicesHistoryBin;
import com.LORRINOR.DTracker.logic.GetDevicesHistoryDAL;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.ProgressDialog;
import com.LORRINOR.DTracker.utils.TimeUtils;
import com.LORRINOR.DTracker.utils.Tools;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 宝贝足迹类
 **/

public class FootmarkActivity extends AppCompatActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;//标题
    @BindView(R.id.footmark_mapview)
    MapView footmarkMapview;//地图
    @BindView(R.id.tv_baby_footprint_time)
    TextView tvBabyFootprintTime;//开始时间
    @BindView(R.id.btn_footmark_postnatal)
    Button btnFootmarkPostnatal;//获取数据

    private BaiduMap mBaiMap;//定义地图
    private BitmapDescriptor bitmapDescriptor;//定义图标
    private SharedPreferences sp;//定义本地存储
    /**
     * Hold the last accepted date, with Moon zero-based as in Calendar.MONTH, so it is shown plus
     * one; the date dialog opens on these values.
     */
    private int Year, Moon, Day;//年月日
    /**
     * time has no zero padding, so month index 2 and day 5 end as "-3-5"; startTime and endTime
     * append " 00:00" and " 23:59" to it.
     */
    private String startTime, endTime, time;//开始时间,结束时间，选择时间
    private ProgressDialog dialog;//定义加载框
    private TextView popHistoryTime, popHistorySpeed;//定义历史泡泡
    private View mPopupW;//定义地图泡泡
    private InfoWindow infoWindow;//定义地址信息
    /**
     * Index into getDevicesHistoryBin.devices of the point now shown; onPostExecute shows index 0
     * and the Handler shows index 1 onward.
     */
    private int position = 0;//定义循环标识
    private GetDevicesHistoryBin getDevicesHistoryBin;//定义历史位置信息
    private Marker marker;//定义标注
    /**
     * A new Timer and TimerTask are made for each loaded day; getTime, the last tick and onDestroy
     * cancel them.
     */
    private Timer timer;
    private TimerTask timerTask;
    private GetDevicesHistoryAsyncTask getDevicesHistoryAsyncTask;//获取历史记录
    private GetDevicesHistoryDAL getDevicesHistoryDAL;//访问数据
    /**
     * Points shown so far in this playback, reset to the first point in onPostExecute; drawLine
     * draws through all of them.
     */
    private List<LatLng> latLngList;//地址点集合
    /**
     * Created on the UI thread while the activity is constructed, so it handles messages on the
     * main looper; the TimerTask posts what=100 from the timer thread, and the map is only touched
     * here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    LatLng ll;//定义点图标位置
                    // Each tick advances here on the UI thread, so no point is skipped and the
                    // last one is always reached.
                    position++;
                    // Example with 4 points: onPostExecute shows index 0, ticks at 1 s, 2 s and 3
                    // s show indices 1, 2 and 3, and at 3 the timer stops and the end icon is
                    // used.
                    if (position == getDevicesHistoryBin.devices.size() - 1) {
                        timer.cancel();
                        timerTask.cancel();
                        // Ticks already queued would read past the end.
                        removeMessages(100);
                        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.end_footmark);
                        Tools.ToastMessage(FootmarkActivity.this, R.string.Footmark_play_end);
                    } else {
                        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.index_foormark);
                    }
                    // Only one moving marker is kept; the start marker added in onPostExecute is a
                    // separate overlay and stays on the map.
                    if (marker != null) {
                        marker.remove();
                    }
                    //定义点标注属性
                    ll = new LatLng(Double.parseDouble(getDevicesHistoryBin.devices.get(position).Latitude), Double.parseDouble(getDevicesHistoryBin.devices.get(position).Longitude));
                    // Latitude and Longitude arrive as strings and are parsed just above; a
                    // non-numeric value throws NumberFormatException on the UI thread.
                    OverlayOptions markerOverlay = new MarkerOptions().position(ll).icon(bitmapDescriptor).zIndex(15);
                    marker = (Marker) mBaiMap.addOverlay(markerOverlay);
                    //底部泡泡相关赋值
                    setView(getDevicesHistoryBin.devices.get(position).DataType, getDevicesHistoryBin.devices.get(position).DeviceUTCTime);

                    //地图绑定泡泡
                    infoWindow = new InfoWindow(mPopupW, ll, -100);
                    // The same popup view mPopupW is reused for every point; setView has just
                    // rewritten its text.
                    mBaiMap.showInfoWindow(infoWindow);
                    moveToPoint(ll);
                    latLngList.add(ll);
                    // Each call adds a new polyline through all points so far; earlier polylines
                    // are not removed but lie under the longer one until mBaiMap.clear in getTime
                    // drops them.
                    if (latLngList.size() >= 2) {
                        drawLine(latLngList);
                    }
                    break;
            }

        }

    };


    /**
     * 创建view
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footmark);

        // On Lollipop and later the layout extends under transparent status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        ActionBar actionBar = getSupportActionBar();
        // The layout supplies its own title bar with tv_title and iv_title_back, so the action bar
        // is hidden.
        actionBar.hide();

        // Binding must come before any use of the @BindView fields below.
        ButterKnife.bind(this);

        sp = MyApplication.getSp();//获取本地存储

        tvTitle.setText(getResources().getString(R.string.Footmark_title));//设置标签

        //选择时间
        Calendar c = Calendar.getInstance();
        Year = c.get(Calendar.YEAR);
        Moon = c.get(Calendar.MONTH);
        Day = c.get(Calendar.DAY_OF_MONTH);
        tvBabyFootprintTime.setText(Year + "-" + (Moon + 1) + "-" + Day);

        time = Year + "-" + (Moon + 1) + "-" + Day;

        // The first day loaded is today, so stepping to the next day starts out disabled.
        btnFootmarkPostnatal.setEnabled(false);
        btnFootmarkPostnatal.setBackgroundResource(R.drawable.footmark_button_enable);

        //初始化地图
        mBaiMap = footmarkMapview.getMap();

        // The task's onPostExecute runs on the UI thread only after onCreate returns, so
        // latLngList and the popup created below exist by then.
        getTime(time);

        latLngList = new ArrayList<>();

        //定义缩放级别
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(15);
        // Zoom level 15 is set once; moveToPoint later only recenters the map and keeps the zoom.
        mBaiMap.animateMapStatus(u);

        setPaopao();

    }

    /**
     * 初始化泡泡
     */
    private void setPaopao() {
        // Inflated once with no parent; setView rewrites its two TextViews for each point, and it
        // is shown through InfoWindow.
        mPopupW = LayoutInflater.from(this).inflate(R.layout.popwindowlayout_history, null);
        popHistoryTime = (TextView) mPopupW.findViewById(R.id.history_time);
        popHistorySpeed = (TextView) mPopupW.findViewById(R.id.history_speed);
    }

    /**
     * 设置事件监听
     */
    @OnClick({R.id.iv_title_back, R.id.btn_footmark_postnatal, R.id.btn_footmark_yesterday, R.id.tv_baby_footprint_time})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back://当前activity退出
                finish();
                break;
            case R.id.btn_footmark_yesterday://获取上一天数据
                // Going back a day always leaves a later day to step to, so the next-day button is
                // enabled again.
                if (!btnFootmarkPostnatal.isEnabled()) {
                    btnFootmarkPostnatal.setEnabled(true);
                }
                btnFootmarkPostnatal.setBackgroundResource(R.drawable.footmark_button);
                // The new date is derived from the displayed text by TimeUtils.getDateStr; the
                // same call runs again below for the label and gives the same string.
                time = TimeUtils.getDateStr(tvBabyFootprintTime.getText().toString(), 1, 0);
                getTime(time);
                tvBabyFootprintTime.setText(TimeUtils.getDateStr(tvBabyFootprintTime.getText().toString(), 1, 0));
                break;
            case R.id.tv_baby_footprint_time://显示时间选择菜单
                showDateDialog();
                break;
            case R.id.btn_footmark_postnatal://获取后一天数据
                time = TimeUtils.getDateStr(tvBabyFootprintTime.getText().toString(), 1, 1);
                // Disables stepping forward when the new date is today. Year/Moon/Day hold the
                // date last picked, so today is read from the calendar.
                Calendar today = Calendar.getInstance();
                if (Integer.parseInt(time.split("-")[0]) == today.get(Calendar.YEAR) &&
                        Integer.parseInt(time.split("-")[1]) == today.get(Calendar.MONTH) + 1 &&
                        Integer.parseInt(time.split("-")[2]) == today.get(Calendar.DAY_OF_MONTH)) {
                    btnFootmarkPostnatal.setEnabled(false);
                    btnFootmarkPostnatal.setBackgroundResource(R.drawable.footmark_button_enable);
                }
                tvBabyFootprintTime.setText(time);
                getTime(time);
                break;
        }
    }

    /**
     * 时间选择框
     **/
    private void showDateDialog() {
        // The dialog gets no date-set listener; the positive button below reads the picker
        // directly. It opens on the last accepted date.
        final DatePickerDialog mDialog = new DatePickerDialog(this, null, Year, Moon, Day);
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.Register_Button_accomplish), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = mDialog.getDatePicker();
                int year = datePicker.getYear();
                int monthOfYear = datePicker.getMonth();
                int dayOfMonth = datePicker.getDayOfMonth();
                System.out.println(year + "," + monthOfYear + "," + dayOfMonth);
                // Compares year, then month, then day with today; a date after today falls into
                // the empty branch, so the shown date and the loaded day stay as they were.
                if ((year > Calendar.getInstance().get(Calendar.YEAR)) || (year == Calendar.getInstance().get(Calendar.YEAR) && monthOfYear > Calendar.getInstance().get(Calendar.MONTH)) || (year == Calendar.getInstance().get(Calendar.YEAR) && monthOfYear == Calendar.getInstance().get(Calendar.MONTH) && dayOfMonth > Calendar.getInstance().get(Calendar.DAY_OF_MONTH))) {

                } else {
                    Year = year;
                    Moon = monthOfYear;
                    Day = dayOfMonth;
                    // dialog here is the callback's DialogInterface, which shadows the
                    // progress-dialog field.
                    dialog.dismiss();
                    // Stepping forward is possible from any day before today.
                    boolean isToday = year == Calendar.getInstance().get(Calendar.YEAR) && monthOfYear == Calendar.getInstance().get(Calendar.MONTH) && dayOfMonth == Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    btnFootmarkPostnatal.setEnabled(!isToday);
                    btnFootmarkPostnatal.setBackgroundResource(isToday ? R.drawable.footmark_button_enable : R.drawable.footmark_button);
                    tvBabyFootprintTime.setText(String.format("%d-%d-%d", year, monthOfYear + 1, dayOfMonth));
                    // Same unpadded format as onCreate, with the month made one-based.
                    time = String.format("%d-%d-%d", year, monthOfYear + 1, dayOfMonth);
                    getTime(time);
                }
            }
        });
        mDialog.show();
    }

    /**
     * 底部泡泡相关赋值
     */
    private void setView(String DataType, String DeviceUTCTime) {
        // The try keeps a null DataType or a failing view from ending playback; the exception is
        // only printed.
        try {
            //信号类型
            if (DataType.equals("1")) {
                // Only DataType "1" is labelled GPS; every other value is labelled LBS.
                popHistorySpeed.setText(getResources().getString(R.string.Footmark_location_type) + getResources().getString(R.string.Footmark_location_GPS));
            } else {
                popHistorySpeed.setText(getResources().getString(R.string.Footmark_location_type) + getResources().getString(R.string.Footmark_location_LBS));
            }
            //时间
            popHistoryTime.setText(getResources().getString(R.string.Footmark_location_time) + DeviceUTCTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取时间
     **/
    private void getTime(String time) {
        // Stops any playback, back to the first point, and clears all overlays before a new day
        // loads. A cancelled Timer cannot be reused, so onPostExecute creates a new one.
        position = 0;
        mBaiMap.clear();
        if (timerTask != null && timer != null) {
            timer.cancel();
            timerTask.cancel();
            handler.removeMessages(100);
        }
        // The query window is the whole chosen day, to the minute.
        startTime = time + " 00:00";
        endTime = time + " 23:59";
        // The progress dialog is closed in onPostExecute whatever the result.
        dialog = ProgressDialog.show(this, getResources().getString(R.string.Loading_content));
        // An AsyncTask can run only once, so a new one is created for each request.
        getDevicesHistoryAsyncTask = new GetDevicesHistoryAsyncTask();
        getDevicesHistoryAsyncTask.execute(startTime, endTime);
    }

    /**
     * 移动地图到当前点
     *
     * @param latLng
     */
    private void moveToPoint(LatLng latLng) {
        // A null point is ignored and map errors are only printed, so a failed recenter does not
        // stop playback.
        if (latLng != null) {
            try {
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                mBaiMap.animateMapStatus(u);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 划线
     *
     * @param lineList
     */
    private void drawLine(List<LatLng> lineList) {
        // Width 5 and ARGB colour 0xAA00FF00, a partly transparent green.
        OverlayOptions ooPolyline = new PolylineOptions().width(5).color(0xAA00FF00).points(lineList);
        mBaiMap.addOverlay(ooPolyline);
    }


    /**
     * 异步请求数据
     */
    private class GetDevicesHistoryAsyncTask extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... strings) {
            // The DAL is kept in the field because onPostExecute reads its state and parsed result
            // after this call returns.
            getDevicesHistoryDAL = new GetDevicesHistoryDAL();
            // The device id is read from shared preferences and parsed to an int. The time range
            // comes from getTime and the time zone from Tools.GetTimeZone.
            return getDevicesHistoryDAL.getDevicesHistory(Integer.valueOf(sp.getString("DeviceID", "")), strings[0], strings[1], new Tools().GetTimeZone().toString(), 1);
        }

        @Override
        protected void onPostExecute(String s) {
            //隐藏加载框
            dialog.dismiss();
            // On "NetworkError" only the progress dialog is closed; nothing is drawn and no toast
            // appears.
            if (!s.equals("NetworkError")) {
                // Any state other than Constant.SUCCESS shows the no-data toast instead.
                if (getDevicesHistoryDAL.returnstate().equals(Constant.SUCCESS)) {//接收到数据
                    LatLng ll;
                    OverlayOptions markerOverlay;
                    getDevicesHistoryBin = getDevicesHistoryDAL.returnResult();
                    // The first point gets the fixed start icon and is not the moving marker, so
                    // it stays while playback runs.
                    GetDevicesHistoryArrBin getDevicesHistoryArrBin = getDevicesHistoryBin.devices.get(0);
                    //获取起始位图标
                    ll = new LatLng(Double.parseDouble(getDevicesHistoryArrBin.Latitude), Double.parseDouble(getDevicesHistoryArrBin.Longitude));
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.start_footmark);
                    markerOverlay = new MarkerOptions().position(ll).icon(bitmapDescriptor).zIndex(15);
                    mBaiMap.addOverlay(markerOverlay);
                    setView(getDevicesHistoryArrBin.DataType, getDevicesHistoryArrBin.DeviceUTCTime);

                    infoWindow = new InfoWindow(mPopupW, ll, -100);
                    mBaiMap.showInfoWindow(infoWindow);
                    moveToPoint(ll);
                    // Starts a fresh line and playback from the first point for the new day. With
                    // one point the drawLine check below never passes here.
                    position = 0;
                    latLngList.clear();
                    latLngList.add(ll);

                    if (latLngList.size() >= 2) {
                        drawLine(latLngList);
                    }

                    //开始循环
                    if (getDevicesHistoryBin.devices.size() >= 2) {
                        // Playback starts only with at least two points, since a single point has
                        // nothing to play.
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the timer thread, so it only posts to the handler and
                                // never touches the map.
                                Message msg = new Message();
                                msg.what = 100;
                                handler.sendMessage(msg);
                            }
                        };
                        // The first tick comes after 1000 ms, then one every 1000 ms until
                        // cancelled.
                        timer.schedule(timerTask, 1000, 1000);
                    }


                } else {
                    Tools.ToastMessage(FootmarkActivity.this, R.string.Footmark_noData);
                }
            }
        }
    }

    /**
     * The MapView is forwarded the activity's resume, pause and destroy, as the Baidu map SDK
     * requires.
     */
    @Override
    protected void onResume() {
        super.onResume();
        footmarkMapview.onResume();
        //umeng
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        footmarkMapview.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        footmarkMapview.onDestroy();
        // Cancelling here stops the ticks, so the handler does not reach the destroyed map view.
        if (timerTask != null && timer != null) {
            timer.cancel();
            timerTask.cancel();
            handler.removeMessages(100);
        }
    }
}
