/*
 * Shows and edits the tracked device's profile: nickname, phone number, height, weight, birthday
 * and a people/pet/goods type. initView starts GetDeviceInfoAsyncTask, which reads the device by
 * the SerialNumber kept in shared preferences and fills the form. The save button then gathers the
 * form and passes it to UpdateDeviceInfoAsyncTask. Each task opens the progress dialog before it
 * runs and closes it in onPostExecute. getDeviceInfoBin, set only by a successful load, is shared
 * by the save path and the birthday picker, and nickname and type are written to shared
 * preferences after a load succeeds and when save is pressed.
 */
package com.LORRINOR.DTracker.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.bin.GetDeviceInfoBin;
import com.LORRINOR.DTracker.logic.GetDeviceInfoDAL;
import com.LORRINOR.DTracker.logic.UpdateDeviceInfoDAL;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.TimeUtils;
import com.LORRINOR.DTracker.utils.Tools;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 设备信息页面
 */

public class DeviceInfoFragment extends BaseFragment {


    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.iv_title_right)
    ImageView ivTitleRight;

    @BindView(R.id.et_device_info_nickname)
    EditText etDeviceInfoNickname;

    @BindView(R.id.et_device_info_number)
    EditText etDeviceInfoNumber;

    @BindView(R.id.et_device_info_height)
    EditText etDeviceInfoHeight;

    @BindView(R.id.tv_device_info_birthday)
    TextView tvDeviceInfoBirthday;

    @BindView(R.id.et_device_info_weight)
    EditText etDeviceInfoWeight;

    @BindView(R.id.pll_device_info)
    PercentLinearLayout pllDeviceInfo;

    @BindView(R.id.pll_device_info_content)
    PercentLinearLayout pllDeviceInfoContent;

    @BindView(R.id.pll_height)
    PercentLinearLayout pllHeight;

    @BindView(R.id.pll_weight)
    PercentLinearLayout pllWeight;

    @BindView(R.id.rb_people)
    RadioButton rbPeople;

    @BindView(R.id.rb_pet)
    RadioButton rbPet;

    @BindView(R.id.rb_goods)
    RadioButton rbGoods;

    @BindView(R.id.rg_device_info_type)
    RadioGroup rgDeviceInfoType;
    private UpdateDeviceInfoAsyncTask updateDeviceInfoAsyncTask;
    private GetDeviceInfoDAL getDeviceInfoDAL;
    /**
     * Null until a load succeeds; showTime reads its Birthday as the picker's starting day and the
     * save sends its Serialnumber.
     */
    private GetDeviceInfoBin getDeviceInfoBin;
    private GetDeviceInfoAsyncTask getDeviceInfoAsyncTask;
    private SimpleDateFormat day; //生日显示格式
    private DatePickDialog dialog;// 日期对话框

    private UpdateDeviceInfoDAL infoDAL;
    private String NickName ; //设备昵称
    /**
     * Holds "1", "2" or "3" as set by the radio listener or copied from the loaded record; stays
     * null until one of those runs.
     */
    private String DeviceType ; //用户设备类型
    private String Height ; //身高
    private String Weight ; //体重
    private String Birthday ;//生日
    private String PhoneNum ; //手机号码


    /**
     * True only after height or weight took focus last, so the layout listener shifts content only
     * for those lower fields; nickname and number set it back to false.
     */
    private boolean isScroll = false; //是否键盘自适应

    @Override
    protected int getLayoutId() {
        return R.layout.device_info_fragment;
    }


    public static DeviceInfoFragment newInstance() {
        return new DeviceInfoFragment();
    }

    private SharedPreferences sp;
    private SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Turns a picked day into yyyyMMddHHmm digits so it can be compared as a number, later moments
     * giving larger values.
     */
    private SimpleDateFormat timeValues;
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
       // Needed before either task finishes, since both write nickname and type back through it.
       sp = MyApplication.getSp();
        tvTitle.setText(getActivity().getResources().getString(R.string.DeviceInfo_title)); //标题
        ivTitleRight.setVisibility(View.VISIBLE); //显示保存按钮
        ivTitleRight.setImageResource(R.drawable.ok);
        //实例化时间格式化对象
        day = new SimpleDateFormat("yyyy-MM-dd");
        timeValues = new SimpleDateFormat("yyyyMMddHHmm");
        //请求设备信息接口
        showDialog();
        // Loading starts at once; its onPostExecute dismisses the dialog opened just above.
        getDeviceInfoAsyncTask = new GetDeviceInfoAsyncTask();
        getDeviceInfoAsyncTask.execute();


        //默认为宠物
        rbPet.setTextColor(getActivity().getResources().getColor(R.color.login_text));

        //键盘布局自适应
        controlKeyboardLayout(pllDeviceInfo, pllDeviceInfoContent);
        //用户类型选择监听
        rgDeviceInfoType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // 获取到被选中的RadioButton的id
                switch (i) {
                    case R.id.rb_people:

                        DeviceType = "1";
                        rbGoods.setTextColor(Color.BLACK);
                        rbPet.setTextColor(Color.BLACK);
                        rbPeople.setTextColor(getActivity().getResources().getColor(R.color.login_text));
                        break;
                    case R.id.rb_pet:
                        DeviceType = "2";
                        rbGoods.setTextColor(Color.BLACK);
                        rbPet.setTextColor(getActivity().getResources().getColor(R.color.login_text));
                        rbPeople.setTextColor(Color.BLACK);
                        break;
                    case R.id.rb_goods:

                        DeviceType = "3";
                        rbGoods.setTextColor(getActivity().getResources().getColor(R.color.login_text));
                        rbPet.setTextColor(Color.BLACK);
                        rbPeople.setTextColor(Color.BLACK);
                        break;
                    default:
                        break;

                }
            }
        });


        //编辑框焦点事件
       etDeviceInfoNickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
           @Override
           public void onFocusChange(View view, boolean b) {
               if(b){
                   isScroll = false;
               }
           }
       });
        etDeviceInfoNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    isScroll = false;
                }
            }
        });
        etDeviceInfoWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                   isScroll = true;
                }
            }
        });
        etDeviceInfoHeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                   isScroll = true;
                }
            }
        });

    }

    /**
     * Back removes this fragment, the birthday text opens the picker, the tick saves, and the
     * device image opens the QR code page.
     */
    @OnClick({R.id.iv_title_back, R.id.iv_title_right, R.id.tv_device_info_birthday, R.id.iv_device_info})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                removeFragment();
                break;

            case R.id.tv_device_info_birthday:
                showTime();
                break;

            case R.id.iv_title_right://保存
            {
                // The save sends the loaded serial number, so nothing is sent when the load failed.
                if (getDeviceInfoBin == null) {
                    Tools.ToastMessage(getActivity(), R.string.DeviceInfo_Toast_load_fail);
                    break;
                }
                NickName = etDeviceInfoNickname.getText().toString().trim();
                Height = etDeviceInfoHeight.getText().toString().trim();
                Weight = etDeviceInfoWeight.getText().toString().trim();
                Birthday = tvDeviceInfoBirthday.getText().toString().trim();
                PhoneNum = etDeviceInfoNumber.getText().toString().trim();
                // Nickname and type are stored before the request returns, so they stay saved
                // locally even if the update then fails.
                sp.edit().putString("NickName",NickName)
                        .putString("DeviceType",DeviceType)
                        .apply();
                showDialog();
                updateDeviceInfoAsyncTask = new UpdateDeviceInfoAsyncTask();
                // Argument order must match doInBackground, which hands params[0] to params[6] to
                // updateDeviceInfo after the DeviceID.
                updateDeviceInfoAsyncTask.execute(NickName,DeviceType,getDeviceInfoBin.Serialnumber,Birthday,Height,Weight,PhoneNum);
            }
            break;
            case R.id.iv_device_info:
                addFragment(QRCodeFragment.newInstance());
                break;

        }
    }
    /**
     * Runs on every layout pass of root and measures how far the visible frame's bottom sits above
     * the root view's height. For example, a root height of 1920 with a visible bottom of 1100
     * gives a difference of 820, so the content scrolls to 670, that is 150 less; when the
     * difference drops to 0 the content scrolls back to 0. Nothing moves while isScroll is false.
     */
    private void controlKeyboardLayout(final View root, final View needToScrollView) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Reused on each layout pass rather than allocated every time.
                    private Rect r = new Rect();

                    @Override
                    public void onGlobalLayout() {
                        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                        int heightDifference = screenHeight - r.bottom;
                        if(isScroll) {
                            if (heightDifference != 0) {
                                // 键盘弹出时按遮挡高度偏移内容

                                int mOffset = heightDifference - 150;
                                needToScrollView.scrollTo(0, mOffset);
                            } else {
                                needToScrollView.scrollTo(0, heightDifference);
                            }
                        }
                    }
                });
    }

        /**
         * 点击出生日期后显示的日期选择器
         */
        private void showTime() {
            // 设置日期弹出框
            dialog = new DatePickDialog(getActivity());
            dialog.setYearLimt(150);
            dialog.setTitle(getActivity().getResources().getString(R.string.Date_time));
            dialog.setType(DateType.TYPE_YMD);
            dialog.setMessageFormat("yyyy-MM-dd HH:mm");
            // 设置弹出框中要显示的日期
            try {
                dialog.setStartDate(Date.valueOf(getDeviceInfoBin.Birthday));
            } catch (Exception e) {
                // No birthday was loaded, or it is not yyyy-MM-dd: the picker opens on today.
            }
            dialog.setOnSureLisener(new OnSureLisener() {
                @Override
                public void onSure(java.util.Date date) {

                    // 只接受不晚于当前时间的日期
                    if(Long.parseLong(timeValues.format(date))<=TimeUtils.getCurrentTime()){
                        tvDeviceInfoBirthday.setText(day.format(date));
                    }
                }
            });
            // 显示弹出框
            dialog.show();
        }


    /**
     * 获取设备信息
     */
    private class GetDeviceInfoAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            getDeviceInfoDAL = new GetDeviceInfoDAL();
            // The serial number comes from shared preferences; an empty string is sent if none was
            // stored.
            return getDeviceInfoDAL.getDeviceInfo(MyApplication.getSp().getString("SerialNumber",""));
        }

        @Override
        protected void onPostExecute(String s) {

            // A network failure comes back as the string "NetworkError" and the form is not
            // filled; any other reply is judged by returnstate().
            if (!s.equals("NetworkError")) {
                if (getDeviceInfoDAL.returnstate().equals(Constant.SUCCESS)) {
                    //执行成功

                    getDeviceInfoBin = getDeviceInfoDAL.returnResult();
                    etDeviceInfoNickname.setText(getDeviceInfoBin.NickName);
                    tvDeviceInfoBirthday.setText(getDeviceInfoBin.Birthday);
                    etDeviceInfoHeight.setText(getDeviceInfoBin.Height);
                    etDeviceInfoWeight.setText(getDeviceInfoBin.Weight);
                    etDeviceInfoNumber.setText(getDeviceInfoBin.PhoneNum);
                    // Copied so that a save without touching the radio buttons resends the loaded
                    // type.
                    DeviceType = getDeviceInfoBin.DeviceType;

                    // Any type other than "1" or "2" is shown as goods; checking a button fires
                    // the listener above, which recolours the labels.
                    if(getDeviceInfoBin.DeviceType.equals("1")){
                        rbPeople.setChecked(true);
                    }else if(getDeviceInfoBin.DeviceType.equals("2")){
                        rbPet.setChecked(true);
                    }else{
                        rbGoods.setChecked(true);
                    }

                    sp.edit().putString("NickName",getDeviceInfoBin.NickName)
                            .putString("DeviceType",DeviceType).apply();
                }

            }
            // Reached after both branches, so the dialog from initView closes whether or not the
            // load worked.
            dissmissProgressDialog();
        }

    }
    /**
     * 修改设备信息
     */
    private class UpdateDeviceInfoAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            infoDAL = new UpdateDeviceInfoDAL();
            // The DeviceID from shared preferences goes first, followed by the seven values in the
            // order onClick passed them.
            return infoDAL.updateDeviceInfo(sp.getString("DeviceID",""),params[0],params[1],params[2],params[3],params[4],params[5],params[6]);
        }

        @Override
        protected void onPostExecute(String s) {

            // Only a SUCCESS state shows a toast; a network error or any other state just closes
            // the dialog.
            if (!"NetworkError".equals(s)) {
                if (Constant.SUCCESS.equals(infoDAL.returnstate())) {
                    //执行成功
                    Tools.ToastMessage(getActivity(), R.string.UserInfo_Toast_change);

                }

            }
            dissmissProgressDialog();
        }

    }
}
