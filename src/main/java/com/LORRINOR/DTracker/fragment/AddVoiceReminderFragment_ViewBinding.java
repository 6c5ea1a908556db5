/*
 * Connects AddVoiceReminderFragment to its layout. The constructor looks up each view by id and
 * casts it into the fragment's fields. It also routes clicks on the time text, the back icon and
 * the save button to the fragment's single onClick through debouncing listeners. unbind reverses
 * this by clearing those fields and listeners, and it works only once, because a second call finds
 * target null and throws.
 */
package com.LORRINOR.DTracker.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.LORRINOR.DTracker.R;
import com.zhy.android.percent.support.PercentLinearLayout;

public class AddVoiceReminderFragment_ViewBinding<T extends AddVoiceReminderFragment> implements Unbinder {
  protected T target;

  /**
   * The three click views are kept only so that unbind can detach their listeners.
   */
  private View tvTimeClickView;

  private View ivTitleBackClickView;

  private View btnAddVoiceReminderClickView;

  @UiThread
  public AddVoiceReminderFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // If the id is missing from the layout, or the view has another type, findRequiredViewAsType
    // fails with a message naming the field.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.etAddVoiceReminder = Utils.findRequiredViewAsType(source, R.id.et_add_voice_reminder, "field 'etAddVoiceReminder'", EditText.class);
    View view;
    // tv_time is both a field and a click target, so it is looked up once, then cast into the
    // field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_time, "field 'tvTime' and method 'onClick'");
    target.tvTime = Utils.castView(view, R.id.tv_time, "field 'tvTime'", TextView.class);
    tvTimeClickView = view;
    // The debouncing listener ignores a repeat click that arrives before the previous one has been
    // handled, so a double tap on save does not start two tasks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cbItme7 = Utils.findRequiredViewAsType(source, R.id.cb_itme_7, "field 'cbItme7'", CheckBox.class);
    target.cbItme1 = Utils.findRequiredViewAsType(source, R.id.cb_itme_1, "field 'cbItme1'", CheckBox.class);
    target.cbItme2 = Utils.findRequiredViewAsType(source, R.id.cb_itme_2, "field 'cbItme2'", CheckBox.class);
    target.cbItme3 = Utils.findRequiredViewAsType(source, R.id.cb_itme_3, "field 'cbItme3'", CheckBox.class);
    target.cbItme4 = Utils.findRequiredViewAsType(source, R.id.cb_itme_4, "field 'cbItme4'", CheckBox.class);
    target.cbItme5 = Utils.findRequiredViewAsType(source, R.id.cb_itme_5, "field 'cbItme5'", CheckBox.class);
    target.cbItme6 = Utils.findRequiredViewAsType(source, R.id.cb_itme_6, "field 'cbItme6'", CheckBox.class);
    target.rbSingle = Utils.findRequiredViewAsType(source, R.id.rb_single, "field 'rbSingle'", RadioButton.class);
    target.rbRepeatedly = Utils.findRequiredViewAsType(source, R.id.rb_repeatedly, "field 'rbRepeatedly'", RadioButton.class);
    target.rgSelete = Utils.findRequiredViewAsType(source, R.id.rg_selete, "field 'rgSelete'", RadioGroup.class);
    target.pllRepeatedly = Utils.findRequiredViewAsType(source, R.id.pll_repeatedly, "field 'pllRepeatedly'", PercentLinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_title_back, "method 'onClick'");
    ivTitleBackClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_voice_reminder, "method 'onClick'");
    btnAddVoiceReminderClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since every field below has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.tvTitle = null;
    target.etAddVoiceReminder = null;
    target.tvTime = null;
    target.cbItme7 = null;
    target.cbItme1 = null;
    target.cbItme2 = null;
    target.cbItme3 = null;
    target.cbItme4 = null;
    target.cbItme5 = null;
    target.cbItme6 = null;
    target.rbSingle = null;
    target.rbRepeatedly = null;
    target.rgSelete = null;
    target.pllRepeatedly = null;

    // Detaching the listeners stops these views from calling onClick on a fragment whose view
    // fields are now null.
    tvTimeClickView.setOnClickListener(null);
    tvTimeClickView = null;
    ivTitleBackClickView.setOnClickListener(null);
    ivTitleBackClickView = null;
    btnAddVoiceReminderClickView.setOnClickListener(null);
    btnAddVoiceReminderClickView = null;

    this.target = null;
  }
}
