/*
 * Lets the user create or edit a circular geofence on a Baidu map, where the map's centre is the
 * fence centre and a SeekBar sets the radius in metres. initView fills a GetGeofenceListArrBin,
 * either with defaults and the stored device position or by decoding the string argument through
 * RequestUtils.getResult, then moves the map there and looks up the centre's address in the
 * background. Each finished map movement updates center, fetches the address again and resizes a
 * circle image laid over the map, and seek bar changes update bin.Radius and the same image. The
 * title-bar confirm button asks for a name, then sends centre, radius, address, user and device
 * ids to CreateGeofenceDAL on a background task and closes the fragment on success.
 */
package com.LORRINOR.DTracker.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.bin.GetGeofenceListArrBin;
import com.LORRINOR.DTracker.logic.CreateGeofenceDAL;
import com.LORRINOR.DTracker.logic.GetAddressDAL;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MikyouCommonDialog2;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.RequestUtils;
import com.LORRINOR.DTracker.utils.Tools;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import java.util.concurrent.Executors;

public class AddGeofenceFragment extends BaseFragment {
    @BindView(R.id.iv_title_right)
    ImageView ivTitleRight;
    @BindView(R.id.sb_add_safe_region)
    SeekBar sbAddSafeRegion;
    @BindView(R.id.tv_add_geofence_radius)
    TextView tvAddGeofenceRadius;
    @BindView(R.id.iv_genfence_circle)
    ImageView ivGenfenceCircle;
    @BindView(R.id.tv_add_geofence_address)
    TextView tvAddGeofenceAddress;
    @BindView(R.id.add_geofence_mapview)
    MapView addGeofenceMapview;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Current map target, which is also the fence centre that is saved; Circle uses its latitude
     * to scale the circle image.
     */
    private LatLng center;
    private CreateGeofenceDAL createGeofenceDAL;
    private AddGeofenceAsyncTask addGeofenceAsyncTask;
    private GetAddressDAL getAddressDAL;
    private GetAddressAsyncTask getAddressAsyncTask;
    private BaiduMap mBaiduMap;
    /**
     * True while the normal map is shown, so the next type click switches to satellite.
     */
    private boolean mapType = true;
    /**
     * True means the next position click moves to the user's own location, false means it moves to
     * the device's point.
     */
    private boolean locationType = true;
    // 定位相关
    private LocationClient locationClient;

    private MikyouCommonDialog2 dialog2;
    private EditText et_name;
    private SharedPreferences sp;
    /**
     * The fence being edited; Radius is held as a decimal string in metres and is parsed with
     * Integer.parseInt wherever it is used.
     */
    private GetGeofenceListArrBin bin;
    /**
     * deviceLatLng is set only when an existing fence is passed in, and myLocationLatLng stays
     * null until the first location fix; moveToPoint ignores null, so clicks before then do not
     * move the map.
     */
    private LatLng deviceLatLng, myLocationLatLng;
    private static String GEOFENCE = "geofence";
    private String geofence;

    /**
     * A null argument makes initView build a new fence with defaults; otherwise the string must
     * decode to a GetGeofenceListArrBin.
     */
    public static AddGeofenceFragment newInstance(String geofence) {
        AddGeofenceFragment fragment = new AddGeofenceFragment();
        Bundle args = new Bundle();
        args.putSerializable(GEOFENCE, geofence);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            geofence = (String) getArguments().getSerializable(GEOFENCE);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The progress dialog stays open until AsyncTaskCircle, started in onResume, dismisses it
        // after its pause.
        showDialog();
        sp = MyApplication.getSp();
        tvTitle.setText(getActivity().getResources().getString(R.string.Geofence_title));
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.drawable.ok);
        // setMap must run before setListener because setListener registers on mBaiduMap, which
        // setMap assigns.
        setMap();
        setListener();
        if (geofence == null) {
            // New fence defaults: a 300 m radius, GeofenceID "0" (sent as the id when saving) and
            // IsOpen "true".
            bin = new GetGeofenceListArrBin();
            bin.Radius = "300";
            // The stored Latitude and Longitude strings default to empty, and Double.parseDouble
            // throws NumberFormatException on an empty string, so both must be stored before this
            // screen opens.
            center = new LatLng(Double.parseDouble(sp.getString("Latitude", "")), Double.parseDouble(sp.getString("Longitude", "")));
            bin.GeofenceID = "0";
            bin.IsOpen = "true";
        } else {
            bin = RequestUtils.getResult(geofence, GetGeofenceListArrBin.class);
            // BaiduPoint is split on the comma with latitude first, so "22.5,113.9" gives
            // LatLng(22.5, 113.9); deviceLatLng keeps this point as the target for the position
            // toggle.
            center = new LatLng(Double.parseDouble(bin.BaiduPoint.split(",")[0]), Double.parseDouble(bin.BaiduPoint.split(",")[1]));
            deviceLatLng = new LatLng(Double.parseDouble(bin.BaiduPoint.split(",")[0]), Double.parseDouble(bin.BaiduPoint.split(",")[1]));
        }
        tvAddGeofenceRadius.setText(getActivity().getResources().getString(R.string.Geofence_radius) + Integer.parseInt(bin.Radius) + getActivity().getResources().getString(R.string.Geofence_m));
        moveToPoint(center);
        getAddressAsyncTask = new GetAddressAsyncTask();
        // The address is fetched at once for the starting centre so the label is filled before the
        // user moves the map.
        getAddressAsyncTask.execute(String.valueOf(center.latitude), String.valueOf(center.longitude));
    }

    // 设置监听
    private void setListener() {
        sbAddSafeRegion.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values up to 100 are clamped to a 100 m minimum radius. setProgress(100)
                // re-enters this listener once with 100, and the SeekBar does not notify again for
                // an unchanged value, so this cannot loop. The circle is redrawn at that radius.
                if (progress <= 100) {
                    int radius = 100;
                    tvAddGeofenceRadius.setText(getActivity().getResources().getString(R.string.Geofence_radius) + radius + getActivity().getResources().getString(R.string.Geofence_m));
                    sbAddSafeRegion.setProgress(100);
                    bin.Radius = radius + "";
                    Circle();
                } else {
                    // Any progress above 100 becomes the radius directly, so the seek bar value is
                    // the radius in metres.
                    bin.Radius = progress + "";
                    tvAddGeofenceRadius.setText(getActivity().getResources().getString(R.string.Geofence_radius) + progress + getActivity().getResources().getString(R.string.Geofence_m));
                    Circle();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // The fence centre follows wherever the map stops, including after moveToPoint
            // animations. The circle is redrawn because the pixel size of a metre changes with
            // zoom and latitude.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                center = mapStatus.target;
                getAddressAsyncTask = new GetAddressAsyncTask();
                getAddressAsyncTask.execute(String.valueOf(center.latitude), String.valueOf(center.longitude));
                Circle();
            }
        });
    }

    // 初始化地图和定位
    private void setMap() {
        mBaiduMap = addGeofenceMapview.getMap();
        addGeofenceMapview.showScaleControl(false);
        addGeofenceMapview.showZoomControls(false);
        locationClient = new LocationClient(getActivity());
        // MyListener receives each fix and updates the user's marker and myLocationLatLng.
        locationClient.registerLocationListener(new MyListener());
        initLocation();
    }

    // 设置定位相关的options
    private void initLocation() {

        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        // With a non-zero span the client repeats requests every 10 s while started, which is
        // between onResume and onPause.
        int span = 10000;
        option.setScanSpan(span);// 设置发起定位请求的间隔时间为10000ms
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 打开gps
        option.setIgnoreKillProcess(false);
        locationClient.setLocOption(option);
        mBaiduMap.setMyLocationEnabled(true);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.add_geofence_fragment;
    }

    @OnClick({R.id.iv_add_geofence_position, R.id.iv_add_geofence_type, R.id.iv_title_back, R.id.iv_title_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_geofence_position:
//                移动到定位点、
                if (locationType) {
                    moveToPoint(myLocationLatLng);
                    locationType = false;
                } else {
                    moveToPoint(deviceLatLng);
                    locationType = true;
                }
                break;
            case R.id.iv_add_geofence_type:
                if (mapType) {
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                    mapType = false;
                } else {
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                    mapType = true;
                }
                break;
            case R.id.iv_title_back:
                removeFragment();
                break;
            case R.id.iv_title_right:
                // The dialog's text field is prefilled with the current name; the cancel action
                // does nothing and leaves the screen open.
                dialog2 = new MikyouCommonDialog2(getActivity(), R.layout.add_geofence_dialog, getActivity().getResources().getString(R.string.Geofence_edit)).setOnDiaLogListener(new MikyouCommonDialog2.OnDialogListener() {
                    @Override
                    public void dialogPositiveListener(View customView, DialogInterface dialogInterface, int which) {
                        addGeofenceAsyncTask = new AddGeofenceAsyncTask();
                        // Arguments are passed by position as name, radius, address label text,
                        // user id (-1 when none is stored) and GeofenceID; AddGeofenceAsyncTask
                        // reads them by these indexes.
                        addGeofenceAsyncTask.execute(et_name.getText().toString(), bin.Radius, tvAddGeofenceAddress.getText().toString(), String.valueOf(sp.getInt("userID", -1)), bin.GeofenceID);
                        dialogInterface.dismiss();
                        // This progress dialog is dismissed in AddGeofenceAsyncTask.onPostExecute
                        // whether or not the save succeeds.
                        showDialog();
                    }

                    @Override
                    public void dialogNegativeListener(View customView, DialogInterface dialogInterface, int which) {

                    }
                });
                // et_name is looked up here, after the listener is attached, and is read only
                // later when the positive button is pressed.
                et_name = (EditText) dialog2.getDialogView().findViewById(R.id.et_name);
                et_name.setText(bin.GeofenceName);
                dialog2.showDialog();
                break;
        }
    }

    @Override
    public void onResume() {
        // Each resume runs AsyncTaskCircle on a new cached thread pool; after a 1.5 s pause it
        // pushes bin.Radius into the seek bar, redraws the circle and closes the progress dialog.
        new AsyncTaskCircle().executeOnExecutor(Executors.newCachedThreadPool(), new Integer[]{});
        super.onResume();
        addGeofenceMapview.onResume();
        // Location updates start on every resume and stop on every pause.
        locationClient.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        addGeofenceMapview.onPause();
        locationClient.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        addGeofenceMapview.onDestroy();
        locationClient.stop();

    }

    // 移动到点
    private void moveToPoint(LatLng ll) {
        if (ll != null) {
            try {
                // Every move animates to zoom level 15, so any zoom the user chose is reset.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 15);
                mBaiduMap.animateMapStatus(u);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 画圆
    public void Circle() {
        // 图形跟随地图一起滚动
        int size = metersToRadius(Float.valueOf(String.valueOf(Integer.parseInt(bin.Radius) * 2)), addGeofenceMapview, center.latitude);
        ViewGroup.LayoutParams para = ivGenfenceCircle.getLayoutParams();
        para.height = size;
        para.width = size;
        ivGenfenceCircle.setLayoutParams(para);
    }

    /**
     * 米转像素（安卓没有直接提供方法，自己写公式转换）
     *
     * @param meter 米
     * @return 返回像素
     */
    public static int metersToRadius(float meter, MapView mMapView, double latitude) {
        int radius = 0;
        try {
            radius = (int) (mMapView.getMap().getProjection().metersToEquatorPixels(meter) / Math.cos(Math.toRadians(latitude)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return radius;
    }

    class AsyncTaskCircle extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try {
                // An interrupted sleep is ignored and the task still finishes normally.
                Thread.sleep(1500);
            } catch (InterruptedException e) {

            }
            return "";
        }

        @Override
        protected void onPostExecute(String resultString) {

            // setProgress fires the seek bar listener, so a stored radius of 100 or less is raised
            // to 100 there.
            sbAddSafeRegion.setProgress(Integer.parseInt(bin.Radius));
            Circle();
            dissmissProgressDialog();
        }
    }

    /**
     * 实现定位回调
     */
    private class MyListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || addGeofenceMapview == null)
                return;
            // The direction is always 100 degrees, whatever the fix reports.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Stored for the position button; this point is the user's own location, not the
            // device's.
            myLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // 我的位置
            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_geo);
            // 设置定位数据的显示方式
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, mCurrentMarker);
            // The NORMAL mode does not move the map to the user's position, so center only changes
            // when the user moves the map or presses the position button.
            mBaiduMap.setMyLocationConfigeration(config);
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }
    }

    //  获取地理位置
    private class GetAddressAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            // The DAL is kept in a field because onPostExecute reads its state and result after
            // the background call returns.
            getAddressDAL = new GetAddressDAL();
            return getAddressDAL.getAddress(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            // "NetworkError" marks a failed request; otherwise the label changes only when
            // returnstate equals Constant.SUCCESS, and it keeps its old text on any other state.
            if (!s.equals("NetworkError")) {
                if (getAddressDAL.returnstate().equals(Constant.SUCCESS)) {
                    tvAddGeofenceAddress.setText(getAddressDAL.returnResult());
                }
            }
        }
    }

    //    添加地理围栏
    private class AddGeofenceAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            createGeofenceDAL = new CreateGeofenceDAL();
            // center is read here on the background thread, so the saved point is the map centre
            // when the task runs; DeviceID must be a stored integer string or Integer.parseInt
            // throws.
            return createGeofenceDAL.CreateGeofence(Integer.parseInt(strings[4]), Integer.parseInt(MyApplication.getSp().getString("DeviceID", "")), String.valueOf(center.latitude), String.valueOf(center.longitude), strings[0], Integer.parseInt(strings[1]), strings[2], Integer.parseInt(strings[3]), bin.IsOpen);
        }

        @Override
        protected void onPostExecute(String s) {
            // The fragment closes only on success; on a network error or any other state the user
            // stays on the screen with no message.
            if (!s.equals("NetworkError")) {
                if (createGeofenceDAL.returnstate().equals(Constant.SUCCESS)) {
                    Tools.ToastMessage(getActivity(), R.string.Geofence_create_success);
                    removeFragment();
                }
            }
            dissmissProgressDialog();
        }

    }
}
