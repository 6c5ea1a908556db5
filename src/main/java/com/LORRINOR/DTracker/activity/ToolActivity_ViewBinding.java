/*
 * Binds ToolActivity's annotated fields to views found under a source view and routes clicks on
 * the head image and back button to target.onClick through debouncing listeners. unbind clears the
 * fields and listeners, and it may run only once.
 */
package com.LORRINOR.DTracker.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.LORRINOR.DTracker.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ToolActivity_ViewBinding<T extends ToolActivity> implements Unbinder {
	protected T target;

	/**
	 * Kept only so unbind can remove their click listeners.
	 */
	private View civToolHeadView;
	private View ivTitleBackView;

	@UiThread
	public ToolActivity_ViewBinding(final T target, View source) {
		this.target = target;

		target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
		// One lookup serves both the civToolHead field and its click handler; a missing view fails
		// with the given description.
		View view = Utils.findRequiredView(source, R.id.civ_tool_head, "field 'civToolHead' and method 'onClick'");
		target.civToolHead = Utils.castView(view, R.id.civ_tool_head, "field 'civToolHead'", CircleImageView.class);
		civToolHeadView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.tvToolName = Utils.findRequiredViewAsType(source, R.id.tv_tool_name, "field 'tvToolName'", TextView.class);
		target.tvToolNumber = Utils.findRequiredViewAsType(source, R.id.tv_tool_number, "field 'tvToolNumber'", TextView.class);
		target.vpTool = Utils.findRequiredViewAsType(source, R.id.vp_tool, "field 'vpTool'", ViewPager.class);
		target.pllToolNumber = Utils.findRequiredViewAsType(source, R.id.pll_tool_number, "field 'pllToolNumber'", LinearLayout.class);
		target.pllTool = Utils.findRequiredViewAsType(source, R.id.pll_tool, "field 'pllTool'", LinearLayout.class);
		view = Utils.findRequiredView(source, R.id.iv_title_back, "method 'onClick'");
		ivTitleBackView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
	}

	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second unbind call throws, because the first one cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.tvTitle = null;
		target.civToolHead = null;
		target.tvToolName = null;
		target.tvToolNumber = null;
		target.vpTool = null;
		target.pllToolNumber = null;
		target.pllTool = null;

		civToolHeadView.setOnClickListener(null);
		civToolHeadView = null;
		ivTitleBackView.setOnClickListener(null);
		ivTitleBackView = null;

		this.target = null;
	}
}
