/*
 * Connects a ResetPwFragment's eight view fields to the views in its layout and later clears them,
 * following the ButterKnife Unbinder contract. The constructor looks up each view by id under the
 * source view and stores it straight into the fragment's fields. unbind sets those fields back to
 * null and drops the target, so it can only be called once per binding.
 */
package com.LORRINOR.DTracker.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.LORRINOR.DTracker.R;

public class ResetPwFragment_ViewBinding<T extends ResetPwFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ResetPwFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is not found or the view has another type. The
    // quoted text names the field in that failure message.
    target.iv_title_back = Utils.findRequiredViewAsType(source, R.id.iv_title_back, "field 'iv_title_back'", ImageView.class);
    target.iv_scan = Utils.findRequiredViewAsType(source, R.id.iv_scan, "field 'iv_scan'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.et_resetpw_imei = Utils.findRequiredViewAsType(source, R.id.et_resetpw_imei, "field 'et_resetpw_imei'", EditText.class);
    target.rg_sel = Utils.findRequiredViewAsType(source, R.id.rg_sel, "field 'rg_sel'", RadioGroup.class);
    target.btn_resetpw_confirm = Utils.findRequiredViewAsType(source, R.id.btn_resetpw_confirm, "field 'btn_resetpw_confirm'", Button.class);
    target.et_resetpw_phone = Utils.findRequiredViewAsType(source, R.id.et_resetpw_phone, "field 'et_resetpw_phone'", EditText.class);
    target.ll_resetpw_phone = Utils.findRequiredViewAsType(source, R.id.ll_resetpw_phone, "field 'll_resetpw_phone'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so a binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_title_back = null;
    target.iv_scan = null;
    target.tv_title = null;
    target.et_resetpw_imei = null;
    target.rg_sel = null;
    target.btn_resetpw_confirm = null;
    target.et_resetpw_phone = null;
    target.ll_resetpw_phone = null;

    // Clearing the reference marks this binding as spent and stops it from holding the fragment.
    this.target = null;
  }
}
