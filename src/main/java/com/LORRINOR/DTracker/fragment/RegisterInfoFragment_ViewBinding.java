/*
 * Connects RegisterInfoFragment's annotated fields and click handler to its layout through
 * ButterKnife. The constructor looks up each required view by id, assigns it to the target's
 * fields, and routes the finish button and back icon to target.onClick through
 * DebouncingOnClickListener. unbind undoes all of this by nulling the fields, removing both
 * listeners and dropping the target. A second unbind throws IllegalStateException.
 */
package com.LORRINOR.DTracker.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.LORRINOR.DTracker.R;

public class RegisterInfoFragment_ViewBinding<T extends RegisterInfoFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the finish button so unbind can remove its click listener.
   */
  private View view2131493231;

  /**
   * Holds the back icon so unbind can remove its click listener.
   */
  private View view2131493070;

  @UiThread
  public RegisterInfoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type; the quoted string names the field in that error.
    target.rbPeople = Utils.findRequiredViewAsType(source, R.id.rb_people, "field 'rbPeople'", RadioButton.class);
    target.rbGoods = Utils.findRequiredViewAsType(source, R.id.rb_goods, "field 'rbGoods'", RadioButton.class);
    target.rbPet = Utils.findRequiredViewAsType(source, R.id.rb_pet, "field 'rbPet'", RadioButton.class);
    target.rgRegisterInfo = Utils.findRequiredViewAsType(source, R.id.rg_register_info, "field 'rgRegisterInfo'", RadioGroup.class);
    target.etRegisterInfoNickname = Utils.findRequiredViewAsType(source, R.id.et_RegisterInfo_nickname, "field 'etRegisterInfoNickname'", EditText.class);
    target.etRegisterInfoNumber = Utils.findRequiredViewAsType(source, R.id.et_RegisterInfo_number, "field 'etRegisterInfoNumber'", EditText.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_RegisterInfo_finish, "method 'onClick'");
    view2131493231 = view;
    // Both buttons call the same target.onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_title_back, "method 'onClick'");
    view2131493070 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails rather than touching cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rbPeople = null;
    target.rbGoods = null;
    target.rbPet = null;
    target.rgRegisterInfo = null;
    target.etRegisterInfoNickname = null;
    target.etRegisterInfoNumber = null;
    target.tvTitle = null;

    view2131493231.setOnClickListener(null);
    view2131493231 = null;
    view2131493070.setOnClickListener(null);
    view2131493070 = null;

    this.target = null;
  }
}
