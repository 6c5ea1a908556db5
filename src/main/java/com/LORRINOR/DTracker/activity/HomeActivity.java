/*
 * Drives the main screen: a map showing the phone's own position and the selected tracker, above a
 * swipeable pager with one page per tracker of the logged-in user. A device-list request rebuilds
 * all pages and the alarm-icon list together and picks the page to show from values kept in
 * SharedPreferences. refreshCurDevice then saves that tracker's fields back to SharedPreferences,
 * draws its marker and starts its alarm and weather lookups. The command buttons, the SOS dialog
 * and the AsyncTasks read DeviceID and SerialNumber back from those preferences, so they act on
 * whichever tracker was saved last. A timer started by the location button re-runs the device-list
 * request through a main-thread Handler, and the location client feeds the phone's position to the
 * map and to the weather request.
 */
package com.LORRINOR.DTracker.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.adapter.MyPagerAdapter;
import com.LORRINOR.DTracker.bin.DeviceArrBin;
import com.LORRINOR.DTracker.bin.GetAlarmListBin;
import com.LORRINOR.DTracker.bin.GetDeviceListBin;
import com.LORRINOR.DTracker.bin.GetWeathInfoBin;
import com.LORRINOR.DTracker.clickListener.ObserverListener;
import com.LORRINOR.DTracker.clickListener.ObserverManager;
import com.LORRINOR.DTracker.logic.GetAlarmListDAL;
import com.LORRINOR.DTracker.logic.GetDeviceMainPhoneDAL;
import com.LORRINOR.DTracker.logic.SendCommandDAL;
import com.LORRINOR.DTracker.net.HttpCallBack;
import com.LORRINOR.DTracker.net.RequestMaster;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MikyouCommonDialog2;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.ProgressDialog;
import com.LORRINOR.DTracker.utils.ResolveData;
import com.LORRINOR.DTracker.utils.Tools;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Registered with ObserverManager in onCreate and removed in onDestroy, so while it lives
 * observerFinish can close it when the manager notifies its listeners.
 */
public class HomeActivity extends AppCompatActivity implements ObserverListener {

    private static final String TAG = "HomeActivity";

    @BindView(R.id.iv_home)
    ImageView ivHome;
    @BindView(R.id.ll_home)
    LinearLayout llHome;
    @BindView(R.id.mv_home)
    MapView mMapView;
    @BindView(R.id.vp_home)
    ViewPager vpHome;
    @BindView(R.id.pll_info)
    PercentLinearLayout pllInfo;
    @BindView(R.id.pll_number)
    PercentLinearLayout pllNumber;


    /**
     * One page per device
     */
    private List<View> mViewList;

    /**
     * Set in setMap; initLocation and every drawing call use it, so setMap has to run before them.
     */
    private BaiduMap mBaiduMap;
    /**
     * Turns a date into digits of year, month, day, hour and minute, so two dates compare as longs
     * at minute precision.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
    /**
     * True until the first location fix; the listener loads the weather once and clears it, and
     * onResume reloads the devices only after it is cleared.
     */
    private boolean isFirst = true;
    private LocationClient locationClient;
    /**
     * Position of this phone
     */
    private LatLng myLocationLatLng;

    /**
     * Assigned in each command task's doInBackground and read in its onPostExecute to get the
     * reply state.
     */
    private SendCommandDAL sendCommandDAL;

    private SharedPreferences sp;
    /**
     * True while the normal map is showing; the moon button flips it together with the map type.
     */
    private boolean mapType = true;
    private boolean cut = true;

    /**
     * Set by setBDMap from the current tracker; stays null until the first tracker is drawn.
     */
    private LatLng deviceLatLng;
    private GetDeviceMainPhoneDAL getDeviceMainPhoneDAL;
    /**
     * Latest device list; every page, marker and refresh reads its DeviceArr by page index.
     */
    private GetDeviceListBin deviceListBin;

    /**
     * Chooses the target of the next tap on the position button: true centres on the phone, false
     * on the tracker.
     */
    private boolean position = true;
    private Timer timer = null;
    private TimerTask task = null;
    /**
     * Ticks counted on the timer thread; the Handler stops the timer when it reaches 36, and
     * clearTimer sets it back to 0.
     */
    private int recLen = 0;

    private View mPopupW;
    private TextView popHistoryTime;
    private TextView popHistorySpeed;
    /**
     * Name bubble built by setBDMap; kept in a field so a marker tap can show it again after a map
     * tap hid it.
     */
    private InfoWindow infoWindow;

    /**
     * Alarm icons, one per device page
     */
    private List<ImageView> alarmImages;

    /**
     * Assigned in the alarm task's doInBackground and read in its onPostExecute.
     */
    private GetAlarmListDAL getAlarmListDAL;
    private GetAlarmListBin getAlarmListBin;

    private MyPagerAdapter adapter;
    private AlertDialog alertDialog;

    /**
     * Index of the shown page, shared by the pager, the dot row, alarmImages and the weather view
     * tags; the same index selects the entry in deviceListBin.DeviceArr.
     */
    private int mCurPageIndex = 0;
    final RequestMaster requestMaster = RequestMaster.getInstance();
    private String mainPhone;
    private ProgressDialog progressDialog;
    /**
     * Time of the last tap on the location button in milliseconds; the starting 0 lets the first
     * tap through.
     */
    private long click_time = 0;
    /**
     * SOS numbers, filled by getSosNumber or by the dialog and joined with commas by setSosNumber.
     */
    private String num1, num2, num3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // On Lollipop and later the layout draws behind transparent status and navigation bars.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        // Binding has to happen before any use of the bound views, such as vpHome and mMapView
        // below.
        ButterKnife.bind(this);
        ObserverManager.getInstance().add(this);

        sp = MyApplication.getSp();

        // One placeholder page lets the pager show an empty layout until the device list arrives
        // and replaces the whole view list.
        alarmImages = new ArrayList<>();
        mViewList = new ArrayList<>();
        View view = LayoutInflater.from(this).inflate(R.layout.home_fragment_item,null);
        mViewList.add(view);
        adapter = new MyPagerAdapter(mViewList);
        vpHome.setAdapter(adapter);
        // setMap must come before initLocation, which calls mBaiduMap.setMyLocationEnabled; the
        // client is started only after its listener and options are set.
        setMap();
        initLocation();
        locationClient.start();
        // The dialog is dismissed again in the request's onSuccess and onComplete.
        showProgressDialog();
        getDeviceList();
    }

    private void setMap() {
        mBaiduMap = mMapView.getMap();
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A marker tap shows the bubble stored by setBDMap; the map only ever holds the
                // current tracker's marker.
                mBaiduMap.showInfoWindow(infoWindow);
                return false;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // Any tap on the map itself hides the bubble; tapping the marker brings it back.
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

            }
        });
    }

    /**
     * Sets up the location client: high accuracy, bd09ll coordinates, every 10 seconds
     */
    private void initLocation() {
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new MyListener());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // 10 000 ms between fixes; each fix is delivered to MyListener.
        int span = 10000;
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setIgnoreKillProcess(false);
        locationClient.setLocOption(option);
        mBaiduMap.setMyLocationEnabled(true);
    }

    /**
     * Loads the weather for the phone's position into the current page
     */
    private void getWeatherData() {
        Map<String, String> params = new HashMap<String, String>();
        // Before the first fix the position is unknown, so empty coordinates are sent.
        if (myLocationLatLng == null) {
            params.put("OLat", "");
            params.put("OLng", "");
        } else {
            params.put("OLat", "" + myLocationLatLng.latitude);
            params.put("OLng", "" + myLocationLatLng.longitude);
        }
        requestMaster.doPost("GetWeathInfo", "GetWeathInfoResult", params, new HttpCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                GetWeathInfoBin weathInfoBin = requestMaster.getResult(result, GetWeathInfoBin.class);
                // Page views are found by tag, the view name plus the page index, such as
                // "tv_item_weather2" for page 2; the index is read when the reply arrives, so the
                // result fills whatever page is current then, and views not found are skipped.
                TextView tv_item_temperature = (TextView) vpHome.findViewWithTag("tv_item_temperature" + mCurPageIndex);
                ImageView iv_item_weather = (ImageView) vpHome.findViewWithTag("iv_item_weather" + mCurPageIndex);
                TextView tv_item_weather = (TextView) vpHome.findViewWithTag("tv_item_weather" + mCurPageIndex);
                if (weathInfoBin != null) {
                    if (iv_item_weather != null) {
                        // The Tfa code selects the drawable named home_ followed by the same two
                        // digits, for "00" to "31" and "53"; any other code uses home_01, as does
                        // a reply that yields no result.
                        if (weathInfoBin.Tfa.equals("00")) {
                            iv_item_weather.setImageResource(R.drawable.home_00);
                        } else if (weathInfoBin.Tfa.equals("01")) {
                            iv_item_weather.setImageResource(R.drawable.home_01);
                        } else if (weathInfoBin.Tfa.equals("02")) {
                            iv_item_weather.setImageResource(R.drawable.home_02);
                        } else if (weathInfoBin.Tfa.equals("03")) {
                            iv_item_weather.setImageResource(R.drawable.home_03);
                        } else if (weathInfoBin.Tfa.equals("04")) {
                            iv_item_weather.setImageResource(R.drawable.home_04);
                        } else if (weathInfoBin.Tfa.equals("05")) {
                            iv_item_weather.setImageResource(R.drawable.home_05);
                        } else if (weathInfoBin.Tfa.equals("06")) {
                            iv_item_weather.setImageResource(R.drawable.home_06);
                        } else if (weathInfoBin.Tfa.equals("07")) {
                            iv_item_weather.setImageResource(R.drawable.home_07);
                        } else if (weathInfoBin.Tfa.equals("08")) {
                            iv_item_weather.setImageResource(R.drawable.home_08);
                        } else if (weathInfoBin.Tfa.equals("09")) {
                            iv_item_weather.setImageResource(R.drawable.home_09);
                        } else if (weathInfoBin.Tfa.equals("10")) {
                            iv_item_weather.setImageResource(R.drawable.home_10);
                        } else if (weathInfoBin.Tfa.equals("11")) {
                            iv_item_weather.setImageResource(R.drawable.home_11);
                        } else if (weathInfoBin.Tfa.equals("12")) {
                            iv_item_weather.setImageResource(R.drawable.home_12);
                        } else if (weathInfoBin.Tfa.equals("13")) {
                            iv_item_weather.setImageResource(R.drawable.home_13);
                        } else if (weathInfoBin.Tfa.equals("14")) {
                            iv_item_weather.setImageResource(R.drawable.home_14);
                        } else if (weathInfoBin.Tfa.equals("15")) {
                            iv_item_weather.setImageResource(R.drawable.home_15);
                        } else if (weathInfoBin.Tfa.equals("16")) {
                            iv_item_weather.setImageResource(R.drawable.home_16);
                        } else if (weathInfoBin.Tfa.equals("17")) {
                            iv_item_weather.setImageResource(R.drawable.home_17);
                        } else if (weathInfoBin.Tfa.equals("18")) {
                            iv_item_weather.setImageResource(R.drawable.home_18);
                        } else if (weathInfoBin.Tfa.equals("19")) {
                            iv_item_weather.setImageResource(R.drawable.home_19);
                        } else if (weathInfoBin.Tfa.equals("20")) {
                            iv_item_weather.setImageResource(R.drawable.home_20);
                        } else if (weathInfoBin.Tfa.equals("21")) {
                            iv_item_weather.setImageResource(R.drawable.home_21);
                        } else if (weathInfoBin.Tfa.equals("22")) {
                            iv_item_weather.setImageResource(R.drawable.home_22);
                        } else if (weathInfoBin.Tfa.equals("23")) {
                            iv_item_weather.setImageResource(R.drawable.home_23);
                        } else if (weathInfoBin.Tfa.equals("24")) {
                            iv_item_weather.setImageResource(R.drawable.home_24);
                        } else if (weathInfoBin.Tfa.equals("25")) {
                            iv_item_weather.setImageResource(R.drawable.home_25);
                        } else if (weathInfoBin.Tfa.equals("26")) {
                            iv_item_weather.setImageResource(R.drawable.home_26);
                        } else if (weathInfoBin.Tfa.equals("27")) {
                            iv_item_weather.setImageResource(R.drawable.home_27);
                        } else if (weathInfoBin.Tfa.equals("28")) {
                            iv_item_weather.setImageResource(R.drawable.home_28);
                        } else if (weathInfoBin.Tfa.equals("29")) {
                            iv_item_weather.setImageResource(R.drawable.home_29);
                        } else if (weathInfoBin.Tfa.equals("30")) {
                            iv_item_weather.setImageResource(R.drawable.home_30);
                        } else if (weathInfoBin.Tfa.equals("31")) {
                            iv_item_weather.setImageResource(R.drawable.home_31);
                        } else if (weathInfoBin.Tfa.equals("53")) {
                            iv_item_weather.setImageResource(R.drawable.home_53);
                        } else {
                            iv_item_weather.setImageResource(R.drawable.home_01);
                        }
                    }
                    if (tv_item_weather != null) {
                        tv_item_weather.setText(weathInfoBin.Tweather);
                    }
                    if (tv_item_temperature != null) {
                        tv_item_temperature.setText(weathInfoBin.Ttemperature);
                    }
                } else {
                    if (iv_item_weather != null) {
                        iv_item_weather.setImageResource(R.drawable.home_01);
                    }
                }
            }

            @Override
            public void onFail(String result) {

            }

            @Override
            public void onError(String errorInfo) {

            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Loads the user's devices and rebuilds the pages
     */
    private void getDeviceList() {
        Map<String, String> params = new HashMap<String, String>();
        // A missing userID is sent as -1; the map type asks for coordinates matching the Baidu map
        // used here.
        params.put("UserID", MyApplication.getSp().getInt("userID", -1) + "");
        params.put("MapType", "baidu");
        params.put("DefaultTimeZone", new Tools().GetTimeZone().toString());
        requestMaster.doPost("GetDeviceList", "GetDeviceListResult", params, new HttpCallBack() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(final String result) {
                dissProgressDialog();
                deviceListBin = requestMaster.getResult(result, GetDeviceListBin.class);
                // Map overlays, pages and alarm icons are all emptied before the rebuild, so index
                // i in each list refers to DeviceArr entry i.
                mBaiduMap.clear();
                mViewList.clear();
                alarmImages.clear();
                if (deviceListBin != null && deviceListBin.DeviceArr.size() > 0) {

                    for (int i = 0; i < deviceListBin.DeviceArr.size(); i++) {
                        View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.home_fragment_item, null);
                        // setInfo also appends the page's alarm icon to alarmImages, keeping that
                        // list in step with mViewList.
                        setInfo(view, i);
                        mViewList.add(view);
                    }
                    // setType picks the page: 0 jumps to the first tracker, 1 to the tracker whose
                    // nickname was saved, and -1 (set by every button tap and by onDestroy) or any
                    // other value keeps the page shown before the reload.
                    int setType = sp.getInt("setType", -1);
                    if (setType == 0) {
                        mCurPageIndex = 0;
                        try {
                            String imei = deviceListBin.DeviceArr.get(mCurPageIndex).SerialNumber;
                            // Takes the six characters that end one before the last; for a
                            // 15-character serial "123456789012345" that is indices 8 to 13,
                            // giving "901234". A serial shorter than seven characters throws, and
                            // the catch then skips the check.
                            imei = imei.substring(imei.length() - 7, imei.length() - 1);
                            // When that slice equals the saved LoginName the user is sent to
                            // LoginActivity and this screen closes.
                            if (imei.equals(MyApplication.getSp().getString("LoginName", ""))) {
                                Tools.startNewAcyivity(HomeActivity.this, LoginActivity.class);
                                HomeActivity.this.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (setType == 1) {
                        if (!TextUtils.isEmpty(sp.getString("Nickname", ""))) {
                            // The loop does not stop at a match, so with duplicate nicknames the
                            // last one wins; an empty saved nickname keeps the current page.
                            for (int i = 0; i < deviceListBin.DeviceArr.size(); i++) {
                                if (deviceListBin.DeviceArr.get(i).NickName.equals(sp.getString("Nickname", ""))) {
                                    mCurPageIndex = i;
                                }
                            }
                        }
                    }
                    // A list now shorter than the kept page (a tracker gone) starts again at the
                    // first page, as an unbind does.
                    if (mCurPageIndex >= mViewList.size()) {
                        mCurPageIndex = 0;
                    }
                    // deviceCode records the number of pages just built.
                    sp.edit().putInt("deviceCode", mViewList.size()).apply();
                    // Dots are built before the adapter swap so onPageSelected finds one for every
                    // page; setCurrentItem needs the new adapter, and refreshCurDevice then loads
                    // the chosen tracker.
                    setOvalLayout();
                    notifyDataSetChanged();
                    vpHome.setCurrentItem(mCurPageIndex);
                    refreshCurDevice();
                } else {
                    // A null or empty list resets type and the page count to 0 and returns to
                    // LoginActivity.
                    sp.edit().putInt("type", 0).putInt("deviceCode", 0).apply();
                    Tools.startNewAcyivity(HomeActivity.this, LoginActivity.class);
                    HomeActivity.this.finish();
                }
            }

            @Override
            public void onFail(String result) {

            }

            @Override
            public void onError(String errorInfo) {

            }

            @Override
            public void onComplete() {
                // Also closes the dialog on the failure and error paths, which do nothing else.
                dissProgressDialog();
            }
        });
    }

    @OnClick({R.id.iv_home_settings, R.id.tv_home_shout, R.id.tv_home_sound, R.id.tv_home_remind, R.id.tv_home_book, R.id.tv_home_tool,
            R.id.iv_home_renovate, R.id.iv_home_moon, R.id.iv_home_position, R.id.iv_home_location, R.id.iv_home_footmark, R.id.iv_home})
    public void onClick(View view) {
        // Every tap clears setType, so later reloads, including the timer's, keep the page the
        // user is on.
        sp.edit().putInt("setType", -1).apply();
        switch (view.getId()) {
            case R.id.iv_home_settings:
                Tools.startNewAcyivity(HomeActivity.this, SystemSettingsActivity.class);
                break;
            case R.id.tv_home_shout:
                // PhoneNum is the current tracker's number saved by saveDeviceInfo; when it is
                // empty only a toast is shown.
                if (TextUtils.isEmpty(sp.getString("PhoneNum", ""))) {
                    Tools.ToastMessage(HomeActivity.this, R.string.Home_toast_sim);
                } else {
                    // Open the dialer with the device's SIM number
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + sp.getString("PhoneNum", "")));
                    startActivity(intent);
                }
                break;
            case R.id.tv_home_sound:
                // progressDialog was created by showProgressDialog in onCreate; the task's
                // onPostExecute dismisses it whatever the outcome.
                progressDialog.show();
                sendCommandAsyncTask = new SendCommandAsyncTask();
                sendCommandAsyncTask.execute(Constant.SOUND);

                break;
            case R.id.tv_home_remind:
                final MikyouCommonDialog2 dialog = new MikyouCommonDialog2(this, R.layout.remote_dialog, getResources().getString(R.string.Tool_remote));
                dialog.setOnDiaLogListener(new MikyouCommonDialog2.OnDialogListener() {
                    @Override
                    public void dialogPositiveListener(View customView, DialogInterface dialog, int which) {
                        progressDialog.show();
                        EditText et_number = (EditText) customView.findViewById(R.id.et_number);
                        sendCommandAsyncTasks = new SendCommandAsyncTasks();
                        // Arguments are the label, the command type and the typed number;
                        // SendCommandAsyncTasks compares the label to decide which argument
                        // becomes the command value.
                        sendCommandAsyncTasks.execute(getResources().getString(R.string.Tool_remote), Constant.REMOTE, et_number.getText().toString());
                        dialog.dismiss();
                    }

                    @Override
                    public void dialogNegativeListener(View customView, DialogInterface dialog, int which) {

                    }
                }).showDialog();
                break;
            case R.id.tv_home_book:
                Tools.startNewAcyivity(HomeActivity.this, CommunicationActivity.class);
                break;
            case R.id.tv_home_tool:
                Tools.startNewAcyivity(HomeActivity.this, ToolActivity.class);
                break;
            case R.id.iv_home_renovate:
                // Manual refresh: the same rebuild as at start, keeping the current page since
                // setType was just cleared.
                showProgressDialog();
                getDeviceList();
                break;
            case R.id.iv_home_moon:
                if (mapType) {
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                    mapType = false;
                } else {
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                    mapType = true;
                }
                break;
            case R.id.iv_home_position:
                try {
                    // The flag flips even when the target is still null, because moveToPoint
                    // ignores null, so the next tap tries the other point.
                    if (position) {
                        moveToPoint(myLocationLatLng);
                        position = false;
                    } else {
                        moveToPoint(deviceLatLng);
                        position = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Tools.ToastMessage(HomeActivity.this, R.string.Home_getPosition);
                }
                break;
            case R.id.iv_home_location:
                // At most one location request per minute
                long time = System.currentTimeMillis() - click_time;
                Log.d(TAG, "\u70b9\u51fb\u65f6\u5dee==" + time);
                // Taps less than 60 000 ms after the previous tap are refused. click_time is
                // updated on refused taps too, so taps at 0 s, 50 s and 100 s give accepted,
                // refused, refused, since each gap is only 50 s.
                if (time < 60000) {
                    Tools.ToastMessage(HomeActivity.this, R.string.Home_TOO_MUCH);
                } else {
                    // Starts the ten-second device-list polling next to the locate command.
                    timing();
                    progressDialog.show();
                    sendCommandAsyncTask = new SendCommandAsyncTask();
                    sendCommandAsyncTask.execute(Constant.IMMEDIATELY);
                }
                click_time = System.currentTimeMillis();
                break;
            case R.id.iv_home_footmark:
                Tools.startNewAcyivity(HomeActivity.this, FootmarkActivity.class);
                break;
            case R.id.iv_home:
                // Hiding slides the panel up by its own height while the button moves up by the
                // panel's pixel height; the else branch reverses both and swaps the button icon
                // and the info background.
                if (llHome.isShown()) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivHome, "translationY", -llHome.getHeight());
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, -1.0f);
                    translateAnimation.setDuration(500);
                    translateAnimation.setFillAfter(false);
                    llHome.setAnimation(translateAnimation);

                    objectAnimator.setDuration(500);
                    objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    objectAnimator.start();
                    // The panel is made invisible at once and the slide animation plays over it;
                    // with fillAfter false nothing is kept after it ends.
                    llHome.setVisibility(View.INVISIBLE);
                    ivHome.setImageResource(R.drawable.home_x);

                    pllInfo.setBackgroundResource(R.drawable.home_info_bg);
                } else {

                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivHome, "translationY", 0);
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, -1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    translateAnimation.setDuration(500);
                    translateAnimation.setFillAfter(true);
                    llHome.setAnimation(translateAnimation);

                    objectAnimator.setDuration(500);
                    objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    objectAnimator.start();
                    llHome.setVisibility(View.VISIBLE);
                    ivHome.setImageResource(R.drawable.home_s);

                    pllInfo.setBackgroundResource(R.drawable.home_info_bg_1);
                }
                break;
        }
    }

    /**
     * Reloads the device list every 10 seconds, stopping after 36 ticks
     */
    private void timing() {
        // A running timer is stopped and recLen reset first, so repeated taps restart a single
        // 36-tick run instead of stacking timers.
        clearTimer();
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                // Runs on the Timer's own thread; the message hands the work to the Handler
                // because views and the map are only touched on the main thread.
                recLen++;
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);

            }
        };
        // First tick at once, then every 10 000 ms, so a full run reloads 36 times over 350 s
        // unless onPause stops it.
        timer.schedule(task, 0, 10000);
    }

    /**
     * Created together with the activity on the main thread, so its messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // On the 36th tick the timer is cancelled, but this tick's reload still runs.
                    if (recLen == 36) {
                        clearTimer();
                    }
                    getDeviceList();
                    break;
            }
        }
    };

    /**
     * task is assigned together with timer in timing, so it is non-null whenever timer is. Also
     * called from onPause, which ends polling until the location button is tapped again.
     */
    private void clearTimer() {
        try {
            recLen = 0;
            if (timer != null) {
                timer.cancel();
                task.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates the map to the point at zoom level 17; a null point, such as the phone position
     * before the first fix, is ignored.
     */
    private void moveToPoint(LatLng ll) {
        if (ll != null) {
            try {
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 17);
                mBaiduMap.animateMapStatus(u);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void observerUpData(String content) {

    }

    @Override
    public void observerFinish() {
        // Closes this screen when ObserverManager tells its listeners to finish.
        finish();
    }

    /**
     * Fills a device page with the device at the given position
     */
    private void setInfo(View view, final int position) {
        ImageView iv_item_head = (ImageView) view.findViewById(R.id.iv_item_head);
        ImageView iv_item_message = (ImageView) view.findViewById(R.id.iv_item_message);
        ImageView iv_item_add = (ImageView) view.findViewById(R.id.iv_item_add);
        TextView tv_item_traffic = (TextView) view.findViewById(R.id.tv_item_traffic);
        TextView tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
        TextView tv_battery = (TextView) view.findViewById(R.id.tv_battery);
        TextView tv_model = (TextView) view.findViewById(R.id.tv_model);
        TextView tv_location = (TextView) view.findViewById(R.id.tv_location);
        TextView tv_item_address = (TextView) view.findViewById(R.id.tv_item_address);
        TextView tv_item_time = (TextView) view.findViewById(R.id.tv_item_time);
        TextView tv_item_temperature = (TextView) view.findViewById(R.id.tv_item_temperature);
        TextView tv_item_weather = (TextView) view.findViewById(R.id.tv_item_weather);
        ImageView iv_item_weather = (ImageView) view.findViewById(R.id.iv_item_weather);

        // Appended in call order, so alarmImages holds one icon per page in page order.
        alarmImages.add(iv_item_message);
        // DeviceType "1" and "2" get their own head icons and any other value the goods icon, the
        // same three-way split setBDMap uses for markers.
        if (deviceListBin.DeviceArr.get(position).DeviceType.equals("1")) {
            iv_item_head.setImageResource(R.drawable.home_human);
        } else if (deviceListBin.DeviceArr.get(position).DeviceType.equals("2")) {
            iv_item_head.setImageResource(R.drawable.home_dog);
        } else {
            iv_item_head.setImageResource(R.drawable.home_goods);
        }
        tv_item_name.setText(deviceListBin.DeviceArr.get(position).NickName);
        // A battery of "--" is shown as it is; any other value gets the Home_battery_1 suffix.
        if (deviceListBin.DeviceArr.get(position).Battery.equals("--")) {
            tv_battery.setText(deviceListBin.DeviceArr.get(position).Battery);
        } else
            tv_battery.setText(deviceListBin.DeviceArr.get(position).Battery + getResources().getString(R.string.Home_battery_1));
        // WorkeModel "2" and "3" show the work and urgent labels; anything else reads normal.
        if (deviceListBin.DeviceArr.get(position).WorkeModel.equals("2")) {
            tv_model.setText(getResources().getString(R.string.Home_item_work));
        } else if (deviceListBin.DeviceArr.get(position).WorkeModel.equals("3")) {
            tv_model.setText(getResources().getString(R.string.Home_item_urgent));
        } else {
            tv_model.setText(getResources().getString(R.string.Home_item_normal));
        }
        // DataType "2" shows the BLS label; every other value shows GPS.
        if (deviceListBin.DeviceArr.get(position).DataType.equals("2")) {
            tv_location.setText(getResources().getString(R.string.Home_item_BLS));
        } else {
            tv_location.setText(getResources().getString(R.string.Home_item_GPS));
        }

        tv_item_address.setText(deviceListBin.DeviceArr.get(position).Address);
        tv_item_time.setText(deviceListBin.DeviceArr.get(position).LastCommunication);
        // CarNowStatus "0" shows the offline badge; every other value shows online.
        if (deviceListBin.DeviceArr.get(position).CarNowStatus.equals("0")) {
            tv_item_traffic.setText(getResources().getString(R.string.Home_communication_off));
            tv_item_traffic.setTextColor(getResources().getColor(R.color.home_line));
            tv_item_traffic.setBackgroundResource(R.drawable.state_offline);
        } else {
            tv_item_traffic.setText(getResources().getString(R.string.Home_communication_on));
            tv_item_traffic.setTextColor(getResources().getColor(R.color.warning_message_item_title));
            tv_item_traffic.setBackgroundResource(R.drawable.state_online);
        }

        iv_item_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.startNewAcyivity(HomeActivity.this, DeviceInfoActivity.class);
            }
        });
        iv_item_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.startNewAcyivity(HomeActivity.this, WarningMessageActivity.class);
            }
        });
        iv_item_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type 1 is saved before LoginActivity opens; this screen is not finished and
                // stays underneath.
                MyApplication.getSp().edit().putInt("type", 1).apply();
                Tools.startNewAcyivity(HomeActivity.this, LoginActivity.class);
            }
        });
    }

    /**
     * Builds the page indicator dots
     */
    public void setOvalLayout() {
        // Cleared first because it runs on every reload. A single page gets no dots; otherwise the
        // dot at mCurPageIndex turns white, which needs the index to be below the page count, as
        // getDeviceList ensures.
        pllNumber.removeAllViews();
        if (mViewList.size() > 1) {
            for (int i = 0; i < mViewList.size(); i++) {
                // Inflated with the row as parent but not attached, so the dot's layout parameters
                // apply when addView adds it.
                pllNumber.addView(LayoutInflater.from(this).inflate(R.layout.vp_dot, pllNumber, false));
            }
            pllNumber.getChildAt(mCurPageIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.shape_circle_white);
        }
    }

    private void notifyDataSetChanged() {
        // The adapter is replaced rather than notified, so the pager rebuilds from the new view
        // list.
        adapter = new MyPagerAdapter(mViewList);
        vpHome.setAdapter(adapter);
        // Listeners from earlier reloads are removed first; otherwise each reload would add one
        // more and a single swipe would refresh the tracker several times.
        vpHome.clearOnPageChangeListeners();
        vpHome.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The old marker and bubble go before the new tracker is drawn.
                mBaiduMap.clear();
                // The old dot is greyed using mCurPageIndex before that index moves to the new
                // position.
                pllNumber.getChildAt(mCurPageIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.shape_circle_gray);
                pllNumber.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.shape_circle_white);
                mCurPageIndex = position;
                refreshCurDevice();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Shows the device of the current page on the map and loads its alarms and weather
     */
    private void refreshCurDevice() {
        // Needs deviceListBin set and mCurPageIndex within DeviceArr; getDeviceList ensures both
        // before calling.
        DeviceArrBin deviceArrBin = deviceListBin.DeviceArr.get(mCurPageIndex);
        // Saved first because the commands, the SOS dialog and the alarm check read DeviceID and
        // SerialNumber back from preferences.
        saveDeviceInfo(deviceArrBin);
        setBDMap(deviceArrBin);
        // On the device's first login ask for the SOS numbers
        String isFirst = deviceArrBin.isFirst;
        // Only the exact value "0" triggers; null or any other value skips. The flag is reported
        // to the server and the SOS numbers are fetched to prefill the dialog.
        if (isFirst != null && isFirst.equals("0")) {
            modifyFirstLogin(deviceArrBin.SerialNumber);
            getSosNumber();
        }
        getAlarmListAsycnTask = new GetAlarmListAsycnTask();
        // The task's result is applied to the alarm icon of whatever page is current when it
        // finishes.
        getAlarmListAsycnTask.execute(deviceArrBin.DeviceID);

        TextView tv_item_temperature = (TextView) vpHome.findViewWithTag("tv_item_temperature" + mCurPageIndex);
        ImageView iv_item_weather = (ImageView) vpHome.findViewWithTag("iv_item_weather" + mCurPageIndex);
        TextView tv_item_weather = (TextView) vpHome.findViewWithTag("tv_item_weather" + mCurPageIndex);

        getWeatherData();
    }

    private void saveDeviceInfo(DeviceArrBin deviceArrBin) {
        // apply updates the in-memory preferences at once, so later reads in this process see the
        // new values though the disk write is deferred.
        sp.edit()
                .putString("DeviceID", deviceArrBin.DeviceID)
                .putString("SerialNumber", deviceArrBin.SerialNumber)
                .putString("Latitude", deviceArrBin.Latitude)
                .putString("Longitude", deviceArrBin.Longitude)
                .putString("NickName", deviceArrBin.NickName)
                .putString("DeviceType", deviceArrBin.DeviceType)
                .putString("PhoneNum", deviceArrBin.PhoneNum)
                .apply();
    }

    /**
     * Places the device marker and its name window on the map
     */
    private void setBDMap(DeviceArrBin deviceArrBin) {
        MarkerOptions marker;
        // Latitude and Longitude must be numeric strings; parseDouble throws on anything else
        // before any overlay is added.
        deviceLatLng = new LatLng(Double.parseDouble(deviceArrBin.Latitude), Double.parseDouble(deviceArrBin.Longitude));
        // The icon depends on DeviceType as in setInfo, with the on variant only for CarNowStatus
        // "1".
        if (deviceArrBin.DeviceType.equals("1")) {
            if (deviceArrBin.CarNowStatus.equals("1")) {
                marker = new MarkerOptions().position(deviceLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.people_on));
            } else {
                marker = new MarkerOptions().position(deviceLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.people_off));
            }
        } else if (deviceArrBin.DeviceType.equals("2")) {
            if (deviceArrBin.CarNowStatus.equals("1")) {
                marker = new MarkerOptions().position(deviceLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.pet_on));
            } else {
                marker = new MarkerOptions().position(deviceLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.pet_off));
            }
        } else {
            if (deviceArrBin.CarNowStatus.equals("1")) {
                marker = new MarkerOptions().position(deviceLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.goods_on));
            } else {
                marker = new MarkerOptions().position(deviceLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.goods_off));
            }
        }
        mBaiduMap.addOverlay(marker);

        // Each refresh also recentres the map on the tracker.
        moveToPoint(deviceLatLng);

        mPopupW = LayoutInflater.from(this).inflate(R.layout.home_pop, null);
        popHistoryTime = (TextView) mPopupW.findViewById(R.id.tv_map_name);
        popHistoryTime.setText(deviceArrBin.NickName);
        // -120 is the bubble's vertical offset in pixels from the point, placing it above the
        // marker icon.
        infoWindow = new InfoWindow(mPopupW, deviceLatLng, -120);
        mBaiduMap.showInfoWindow(infoWindow);
    }

    /**
     * Asks for a center number if the device has none
     */
    private void getCenterPhone() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("DeviceID", sp.getString("DeviceID", ""));
        params.put("CmdType", Constant.SOSCenter);
        requestMaster.doPost("GetSendCommandValue", "GetSendCommandValueResult", params, new HttpCallBack() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    String centerPhone = new JSONObject(result).getString("CommandValue");
                    if (TextUtils.isEmpty(centerPhone)) {
                        showSetPhoneDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String result) {
                showSetPhoneDialog();
            }

            @Override
            public void onError(String errorInfo) {

            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Marks the device's first login as done
     */
    private void modifyFirstLogin(String serialNumber) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("SerialNumber", serialNumber);
        requestMaster.doPost("UpdateDeviceIsLogin", "UpdateDeviceIsLoginResult", params, new HttpCallBack() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                // Changes the in-memory entry at the page current when the reply arrives, so later
                // swipes back to it do not prompt again before the next reload.
                deviceListBin.DeviceArr.get(mCurPageIndex).isFirst = "1";
            }

            @Override
            public void onFail(String result) {
            }

            @Override
            public void onError(String errorInfo) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Loads the SOS numbers, then shows the SOS dialog
     */
    private void getSosNumber() {
        // Cleared before the request, so a failed or unreadable reply leaves the dialog fields
        // empty.
        num1 = num2 = num3 = "";
        Map<String, String> params = new HashMap<String, String>();
        // The ID goes through Integer.valueOf, so it must be numeric; "0042" would be sent as
        // "42".
        params.put("DeviceID", Integer.valueOf(deviceListBin.DeviceArr.get(mCurPageIndex).DeviceID) + "");
        params.put("CmdType", Constant.SOS);
        requestMaster.doPost("GetSendCommandValue", "GetSendCommandValueResult", params, new HttpCallBack() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                // The returned value is split on commas: "111,222" fills num1 and num2 and leaves
                // num3 empty. An empty value splits into one empty string, so num1 stays empty;
                // more than three parts match no case and all three stay empty.
                String[] split = new ResolveData().returnCommandValue(result).split(",");
                switch (split.length) {
                    case 0:
                        num1 = num2 = num3 = "";
                        break;
                    case 1:
                        num1 = split[0];
                        break;
                    case 2:
                        num1 = split[0];
                        num2 = split[1];
                        break;
                    case 3:
                        num1 = split[0];
                        num2 = split[1];
                        num3 = split[2];
                        break;
                }
            }

            @Override
            public void onFail(String result) {

            }

            @Override
            public void onError(String errorInfo) {

            }

            @Override
            public void onComplete() {
                // The dialog opens from onComplete, whether the reply succeeded or not.
                showSOSDialog();
            }
        });
    }

    private void showSOSDialog() {
        // alertDialog is shared with the centre-number dialog; a new one is built only when none
        // is showing, so two prompts never stack.
        if (alertDialog == null || !alertDialog.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_sosphone, null);
            final EditText et_sos_number_1 = (EditText) view.findViewById(R.id.et_sos_number_1);
            final EditText et_sos_number_2 = (EditText) view.findViewById(R.id.et_sos_number_2);
            final EditText et_sos_number_3 = (EditText) view.findViewById(R.id.et_sos_number_3);
            et_sos_number_1.setText(TextUtils.isEmpty(num1) ? "" : num1);
            et_sos_number_2.setText(TextUtils.isEmpty(num2) ? "" : num2);
            et_sos_number_3.setText(TextUtils.isEmpty(num3) ? "" : num3);
            Button btn_ok = (Button) view.findViewById(R.id.btn_dialog_ok);
            Button btn_cancel = (Button) view.findViewById(R.id.btn_dialog_cancel);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog);
            // The builder is shown with a throwaway EditText and the window content is then
            // swapped for the inflated layout, so the fields and buttons used below come from that
            // layout.
            builder.setView(new EditText(this));
            alertDialog = builder.show();
            alertDialog.getWindow().setContentView(view);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Trimmed entries replace the stored numbers before sending; blank entries
                    // travel as empty slots.
                    num1 = et_sos_number_1.getText().toString().trim();
                    num2 = et_sos_number_2.getText().toString().trim();
                    num3 = et_sos_number_3.getText().toString().trim();
                    setSosNumber();
                }
            });
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
    }

    /**
     * Sends the SOS numbers to the device
     */
    private void setSosNumber() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Serialnumber", sp.getString("SerialNumber", ""));
        // DeviceID from preferences must be numeric; Integer.valueOf throws on an empty or
        // non-numeric value.
        params.put("DeviceID", Integer.valueOf(sp.getString("DeviceID", "")) + "");
        params.put("CmdType", Constant.SOS);
        // Always three slots: with only num1 = "111" the value is "111,,".
        params.put("CmdValue", num1 + "," + num2 + "," + num3);
        requestMaster.doPost("SendCommand", "SendCommandResult", params, new HttpCallBack() {

            @Override
            public void onStart() {
                // The dialog is shown on start and closed on completion; success shows the online
                // toast and failure the offline toast.
                showProgressDialog();
            }

            @Override
            public void onSuccess(String result) {
                Tools.ToastMessage(HomeActivity.this, R.string.Toast_Online);
            }

            @Override
            public void onFail(String result) {
                Tools.ToastMessage(HomeActivity.this, R.string.Toast_Offline);
            }

            @Override
            public void onError(String errorInfo) {

            }

            @Override
            public void onComplete() {
                dissProgressDialog();
            }
        });
    }

    /**
     * Dialog for entering the center number
     */
    private void showSetPhoneDialog() {
        if (alertDialog == null || !alertDialog.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_phone, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            final EditText et_center_phone = (EditText) view.findViewById(R.id.et_center_phone);
            Button btn_dialog_ok = (Button) view.findViewById(R.id.btn_dialog_ok);
            title.setText(R.string.Home_dialog_phone_title);
            btn_dialog_ok.setText(R.string.Dialog_ok);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog);
            builder.setView(new EditText(this));
            alertDialog = builder.show();
            alertDialog.getWindow().setContentView(view);
            // Not cancelable, so only a valid number closes it.
            alertDialog.setCancelable(false);
            btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = et_center_phone.getText().toString().trim();
                    // Accepts exactly eleven digits starting with 1, such as "12345678901";
                    // anything else shows a toast and leaves the dialog open.
                    if (TextUtils.isEmpty(phone) || !Pattern.compile("^1[0-9]{10}$").matcher(phone).matches()) {
                        Tools.ToastMessage(HomeActivity.this, R.string.ForgetPassword_Toast);
                    } else {
                        alertDialog.dismiss();
                        setSendCenterPhoneCommand(phone);
                    }

                }
            });
        }
    }

    /**
     * Sends the center number, then the phone book entry
     */
    private void setSendCenterPhoneCommand(final String phone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Serialnumber", sp.getString("SerialNumber", ""));
        params.put("DeviceID", sp.getString("DeviceID", ""));
        params.put("CmdType", Constant.SOSCenter);
        params.put("CmdValue", phone);
        requestMaster.doPost("SendCommand", "SendCommandResult", params, new HttpCallBack() {

            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFail(String result) {
            }

            @Override
            public void onError(String errorInfo) {
                // On an error the prompt opens again so the number can be re-entered.
                progressDialog.dismiss();
                showSetPhoneDialog();
            }

            @Override
            public void onComplete() {
                // The phone-book command is sent from onComplete, after this command has finished.
                setSendPhoneBookCommand(phone);
            }
        });
    }

    private void setSendPhoneBookCommand(final String phone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Serialnumber", sp.getString("SerialNumber", ""));
        params.put("DeviceID", sp.getString("DeviceID", ""));
        params.put("CmdType", Constant.COMMUNICATION);
        // The number is sent as entry 1 with the same value in both remaining slots, e.g.
        // "1,12345678901,12345678901".
        params.put("CmdValue", "1," + phone + "," + phone);
        requestMaster.doPost("SendCommand", "SendCommandResult", params, new HttpCallBack() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                Tools.ToastMessage(HomeActivity.this, R.string.Toast_Online);
            }

            @Override
            public void onFail(String result) {
                Tools.ToastMessage(HomeActivity.this, R.string.Toast_Offline);
            }

            @Override
            public void onError(String errorInfo) {
                progressDialog.dismiss();
                showSetPhoneDialog();
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        });
    }

    private void showProgressDialog() {
        // A new dialog is created only when none is showing, so overlapping requests share one and
        // whichever finishes first dismisses it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.Loading_content));
        }
    }

    private void dissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showWeixiDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_weixin1, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.qr_dialog);
        builder.setView(new EditText(this));
        final AlertDialog alertDialog = builder.show();
        alertDialog.getWindow().setContentView(view);
        alertDialog.setCancelable(false);
        Button btn_close = (Button) view.findViewById(R.id.btn_close);
        ImageView iv_qr_code = (ImageView) view.findViewById(R.id.iv_qr_code);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        iv_qr_code.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    /**
     * Shows this phone's position on the map; loads the weather on the first fix
     */
    private class MyListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            Log.d(TAG, "onReceiveLocation");
            // A null fix or a missing map view is ignored.
            if (bdLocation == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .direction(100)
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();
            // Updates the phone's dot on the map with the fix's accuracy radius.
            mBaiduMap.setMyLocationData(locData);
            // Stored for the position button and the weather request.
            myLocationLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL,
                    false,
                    mCurrentMarker);
            mBaiduMap.setMyLocationConfigeration(config);
            // Weather is loaded once on the first fix; later it is loaded through refreshCurDevice
            // on each page change or reload.
            if (isFirst) {
                getWeatherData();
                isFirst = false;
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        mMapView.onResume();

        MobclickAgent.onResume(this);
        // isFirst is still true on the first resume after onCreate, which already loads the list;
        // after the first location fix, each return to this screen reloads the devices. Until a
        // fix arrives, resumes do not reload.
        if (!isFirst) {
            showProgressDialog();
            getDeviceList();
            isFirst = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mMapView.onPause();
        MobclickAgent.onPause(this);
        // Polling stops whenever the screen leaves the foreground, and onResume does not restart
        // it.
        clearTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The location client is stopped so no more fixes reach the destroyed map.
        locationClient.stop();
        ObserverManager.getInstance().remove(this);
        // Resets type to 0 and setType to -1, the value getDeviceList treats as keeping the
        // current page.
        sp.edit().putInt("type", 0).putInt("setType", -1).apply();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private GetAlarmListAsycnTask getAlarmListAsycnTask;

    /**
     * Marks the alarm icon when there are alarms newer than the last one seen
     */
    private class GetAlarmListAsycnTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            getAlarmListDAL = new GetAlarmListDAL();
            // Fetches page 1 with 20 alarms for the given DeviceID, which must be numeric; the
            // request runs off the main thread.
            return getAlarmListDAL.getAlarmList(Integer.parseInt(params[0]), 1, 20);
        }

        @Override
        protected void onPostExecute(String result) {
            // A "NetworkError" result or a state other than success leaves the icon as it is.
            if (!result.equals("NetworkError")) {
                if (!(getAlarmListDAL == null)) {
                    if (getAlarmListDAL.returnstate().equals(Constant.SUCCESS)) {
                        try {
                            getAlarmListBin = getAlarmListDAL.returnResult();
                            if (getAlarmListBin.arr.size() > 0) {
                                // The last seen alarm time is kept under "CreateDate" plus the
                                // DeviceID; when none is stored, any alarm counts as new.
                                if (TextUtils.isEmpty(sp.getString("CreateDate" + sp.getString("DeviceID", ""), ""))) {
                                    alarmImages.get(mCurPageIndex).setImageResource(R.drawable.home_item_new_police);
                                    return;
                                }
                                // Both date strings go through new Date(String) and dateFormat
                                // into longs of the form yyyyMMddHHmm, so the first returned alarm
                                // counts as new only when its minute is later than the stored one;
                                // times in the same minute compare equal and do not mark.
                                if (Long.parseLong(dateFormat.format(new Date(sp.getString("CreateDate" + sp.getString("DeviceID", ""), "")))) <
                                        Long.parseLong(dateFormat.format(new Date(getAlarmListBin.arr.get(0).CreateDate)))) {
                                    alarmImages.get(mCurPageIndex).setImageResource(R.drawable.home_item_new_police);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Reached when the list is empty, nothing is newer or parsing throws: the
                        // plain icon is shown.
                        alarmImages.get(mCurPageIndex).setImageResource(R.drawable.home_item_police);
                    }
                }
            }
        }
    }

    private SendCommandAsyncTask sendCommandAsyncTask;

    private class SendCommandAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // IMMEDIATELY sends the locate command and any other argument sends SOUND, both with
            // the saved SerialNumber, the numeric DeviceID and an empty value.
            if (params[0].equals(Constant.IMMEDIATELY)) {
                sendCommandDAL = new SendCommandDAL();
                return sendCommandDAL.sendCommand(sp.getString("SerialNumber", ""), Integer.valueOf(sp.getString("DeviceID", "")), Constant.IMMEDIATELY, "");
            } else {
                sendCommandDAL = new SendCommandDAL();
                return sendCommandDAL.sendCommand(sp.getString("SerialNumber", ""), Integer.valueOf(sp.getString("DeviceID", "")), Constant.SOUND, "");
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Success shows the online toast and ERROR_1012 the offline toast; other states show
            // nothing. The dialog is dismissed in every case, network errors included.
            if (!s.equals("NetworkError")) {
                if (sendCommandDAL.returnstate().equals(Constant.SUCCESS)) {
                    Tools.ToastMessage(HomeActivity.this, R.string.Toast_Online);
                } else if (sendCommandDAL.returnstate().equals(Constant.ERROR_1012)) {
                    Tools.ToastMessage(HomeActivity.this, R.string.Toast_Offline);
                }
            }
            progressDialog.dismiss();
        }
    }

    private SendCommandAsyncTasks sendCommandAsyncTasks;

    private class SendCommandAsyncTasks extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] is a label compared with string resources; only the remote label takes
            // params[2] as the value, while the restore, shut-down and reboot labels and any other
            // label send an empty value.
            String CmdType = params[1], CmdValue = "";
            if (params[0].equals(getResources().getString(R.string.Tool_restore))) {
                CmdValue = "";
            } else if (params[0].equals(getResources().getString(R.string.Tool_shut_down))) {
                CmdValue = "";
            } else if (params[0].equals(getResources().getString(R.string.Tool_remote))) {
                CmdValue = params[2];
            } else if (params[0].equals(getResources().getString(R.string.Tool_reboot))) {
                CmdValue = "";
            }
            sendCommandDAL = new SendCommandDAL();
            return sendCommandDAL.sendCommand(sp.getString("SerialNumber", ""), Integer.valueOf(sp.getString("DeviceID", "")), CmdType, CmdValue);
        }

        @Override
        protected void onPostExecute(String s) {
            // Same handling as the single-command task: toast by reply state, then the dialog is
            // dismissed in every case.
            if (!s.equals("NetworkError")) {
                if (sendCommandDAL.returnstate().equals(Constant.SUCCESS)) {
                    Tools.ToastMessage(HomeActivity.this, R.string.Toast_Online);
                } else if (sendCommandDAL.returnstate().equals(Constant.ERROR_1012)) {
                    Tools.ToastMessage(HomeActivity.this, R.string.Toast_Offline);
                }
            }
            progressDialog.dismiss();
        }
    }
}
