/*
 * Connects a DeviceInfoFragment to its inflated views. The constructor looks up each id in source,
 * casts the view and writes it into the fragment's field, failing at once when an id is missing or
 * of the wrong type. The four clickable views get a DebouncingOnClickListener that forwards to
 * target.onClick, and they are also kept here so unbind can detach those listeners. unbind nulls
 * every field and listener and can run only once per binding.
 */
package com.LORRINOR.DTracker.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.LORRINOR.DTracker.R;
import com.zhy.android.percent.support.PercentLinearLayout;

public class DeviceInfoFragment_ViewBinding<T extends DeviceInfoFragment> implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  protected T target;

  /**
   * This and the three views below are held only so unbind can remove the click listeners set in
   * the constructor.
   */
  private View ivTitleRightView;

  private View tvDeviceInfoBirthdayView;

  private View ivTitleBackView;

  private View ivDeviceInfoView;

  /**
   * The description strings passed to each lookup name the field or method and appear in the error
   * when that lookup fails.
   */
  @UiThread
  public DeviceInfoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_title_right, "field 'ivTitleRight' and method 'onClick'");
    target.ivTitleRight = Utils.castView(view, R.id.iv_title_right, "field 'ivTitleRight'", ImageView.class);
    ivTitleRightView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // which damps a double tap on save into one update task.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rbPeople = Utils.findRequiredViewAsType(source, R.id.rb_people, "field 'rbPeople'", RadioButton.class);
    target.rbPet = Utils.findRequiredViewAsType(source, R.id.rb_pet, "field 'rbPet'", RadioButton.class);
    target.rbGoods = Utils.findRequiredViewAsType(source, R.id.rb_goods, "field 'rbGoods'", RadioButton.class);
    target.rgDeviceInfoType = Utils.findRequiredViewAsType(source, R.id.rg_device_info_type, "field 'rgDeviceInfoType'", RadioGroup.class);
    target.etDeviceInfoNickname = Utils.findRequiredViewAsType(source, R.id.et_device_info_nickname, "field 'etDeviceInfoNickname'", EditText.class);
    target.etDeviceInfoNumber = Utils.findRequiredViewAsType(source, R.id.et_device_info_number, "field 'etDeviceInfoNumber'", EditText.class);
    target.etDeviceInfoHeight = Utils.findRequiredViewAsType(source, R.id.et_device_info_height, "field 'etDeviceInfoHeight'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_device_info_birthday, "field 'tvDeviceInfoBirthday' and method 'onClick'");
    target.tvDeviceInfoBirthday = Utils.castView(view, R.id.tv_device_info_birthday, "field 'tvDeviceInfoBirthday'", TextView.class);
    tvDeviceInfoBirthdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etDeviceInfoWeight = Utils.findRequiredViewAsType(source, R.id.et_device_info_weight, "field 'etDeviceInfoWeight'", EditText.class);
    target.pllDeviceInfo = Utils.findRequiredViewAsType(source, R.id.pll_device_info, "field 'pllDeviceInfo'", PercentLinearLayout.class);
    target.pllDeviceInfoContent = Utils.findRequiredViewAsType(source, R.id.pll_device_info_content, "field 'pllDeviceInfoContent'", PercentLinearLayout.class);
    target.pllHeight = Utils.findRequiredViewAsType(source, R.id.pll_height, "field 'pllHeight'", PercentLinearLayout.class);
    target.pllWeight = Utils.findRequiredViewAsType(source, R.id.pll_weight, "field 'pllWeight'", PercentLinearLayout.class);
    // Back and the device image have no field in the fragment, only a click listener.
    view = Utils.findRequiredView(source, R.id.iv_title_back, "method 'onClick'");
    ivTitleBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_device_info, "method 'onClick'");
    ivDeviceInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Must be called once; a second call finds target null and throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.ivTitleRight = null;
    target.rbPeople = null;
    target.rbPet = null;
    target.rbGoods = null;
    target.rgDeviceInfoType = null;
    target.etDeviceInfoNickname = null;
    target.etDeviceInfoNumber = null;
    target.etDeviceInfoHeight = null;
    target.tvDeviceInfoBirthday = null;
    target.etDeviceInfoWeight = null;
    target.pllDeviceInfo = null;
    target.pllDeviceInfoContent = null;
    target.pllHeight = null;
    target.pllWeight = null;

    // Listeners are detached before the references are dropped, so the views no longer call into
    // the released fragment.
    ivTitleRightView.setOnClickListener(null);
    ivTitleRightView = null;
    tvDeviceInfoBirthdayView.setOnClickListener(null);
    tvDeviceInfoBirthdayView = null;
    ivTitleBackView.setOnClickListener(null);
    ivTitleBackView = null;
    ivDeviceInfoView.setOnClickListener(null);
    ivDeviceInfoView = null;

    this.target = null;
  }
}
