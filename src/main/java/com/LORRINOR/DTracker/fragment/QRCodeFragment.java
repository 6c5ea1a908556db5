/*
 * Shows the stored device's QR screen. It sets an icon chosen by DeviceType, the NickName, a 400
 * by 400 QR image encoded from SerialNumber and a label ending in that serial number. All of these
 * are read from MyApplication.getSp() once when the view is built. The back icon in the title bar
 * removes the fragment.
 */
package com.LORRINOR.DTracker.fragment;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.scan.encoding.EncodingUtils;
import com.LORRINOR.DTracker.utils.MyApplication;

/**
 * 显示二维码界面
 */

public class QRCodeFragment extends BaseFragment {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_qr_code)
    ImageView ivQrCode;
    private SharedPreferences sp;
    @BindView(R.id.iv_qr_code_head)
    ImageView ivQrCodeHead;
    @BindView(R.id.tv_qr_code_name)
    TextView tvQrCodeName;
    @BindView(R.id.tv_qr_code_IMEI)
    TextView tvQrCodeIMEI;

    public static QRCodeFragment newInstance() {
        return new QRCodeFragment();
    }
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Every stored value below is read once here, so the screen keeps what it showed even if
        // those values change while it is open.
        sp = MyApplication.getSp();
        tvTitle.setText(getActivity().getResources().getString(R.string.QRCode_title));
        //判断是什么设备
        if (sp.getString("DeviceType", "").equals("1")) {
            //人
            ivQrCodeHead.setImageResource(R.drawable.people_pressed);
        } else if (sp.getString("DeviceType", "").equals("2")) {
            ivQrCodeHead.setImageResource(R.drawable.home_dog);
        } else {
            ivQrCodeHead.setImageResource(R.drawable.goods_pressed);
        }
        //显示设备名字
        tvQrCodeName.setText(sp.getString("NickName", ""));
        //显示二维码
        Bitmap bitmap = EncodingUtils.createQRImage(MyApplication.getSp().getString("SerialNumber",""), 400, 400, null);
        ivQrCode.setImageBitmap(bitmap);
        tvQrCodeIMEI.setText(getActivity().getResources().getString(R.string.QRCode_IMEI)+MyApplication.getSp().getString("SerialNumber",""));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.qr_code_fragment;
    }

    @OnClick(R.id.iv_title_back)
    public void onClick() {
        removeFragment();
    }
}
