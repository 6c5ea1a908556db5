/*
 * Pages through a fixed list of ready-made views in a ViewPager. Each view is its own page key,
 * and its weather views are tagged with the page position.
 */
package com.LORRINOR.DTracker.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LORRINOR.DTracker.R;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

	private List<View> views;

	public MyPagerAdapter(List<View> views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		// Both branches give views.size(), and a null list throws.
		return views.size() == 0 ? 0 : views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager drop and rebuild every page on notifyDataSetChanged,
		// so changes to the list always show.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself, so the match is by identity.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page given is removed: the list may hold other pages by now.
		container.removeView((View) object);

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		ViewGroup parent = (ViewGroup) view.getParent();
		// A view can have only one parent. removeAllViews empties that whole parent, siblings
		// included, before the view is added here.
		if (parent != null) {
			parent.removeAllViews();
		}
		TextView temperatureView = views.get(position).findViewById(R.id.tv_item_temperature);
		if (temperatureView != null) {
			// Tags carry the position, so page 2's views get "tv_item_temperature2",
			// "tv_item_weather2" and "iv_item_weather2" and can be found with findViewWithTag. A
			// page without one of these views skips that tag.
			temperatureView.setTag("tv_item_temperature" + position);
		}
		TextView weatherView = views.get(position).findViewById(R.id.tv_item_weather);
		if (weatherView != null) {
			weatherView.setTag("tv_item_weather" + position);
		}
		ImageView imageView = views.get(position).findViewById(R.id.iv_item_weather);
		if (imageView != null) {
			imageView.setTag("iv_item_weather" + position);
		}
		container.addView(views.get(position));
		return views.get(position);
	}

}
