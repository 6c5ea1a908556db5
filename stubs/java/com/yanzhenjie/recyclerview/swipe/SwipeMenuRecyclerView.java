/*
 * Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView (old swipe-menu
 * RecyclerView API; the registry only serves 1.1.4, which lacks it). Own code written from this
 * app's callers: a RecyclerView that gives its menu creator and menu click listener to a
 * SwipeMenuAdapter, whether they are set before or after the adapter (a creator set later only
 * reaches rows created later). No caller compares the direction; the menu shown is the right one.
 */
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SwipeMenuRecyclerView extends RecyclerView {

    public static final int LEFT_DIRECTION = 1;
    public static final int RIGHT_DIRECTION = -1;

    private SwipeMenuCreator swipeMenuCreator;
    private OnSwipeMenuItemClickListener swipeMenuItemClickListener;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.swipeMenuCreator = creator;
        if (getAdapter() instanceof SwipeMenuAdapter) {
            ((SwipeMenuAdapter<?>) getAdapter()).setSwipeMenuCreator(creator);
        }
    }

    public void setSwipeMenuItemClickListener(OnSwipeMenuItemClickListener listener) {
        this.swipeMenuItemClickListener = listener;
        if (getAdapter() instanceof SwipeMenuAdapter) {
            ((SwipeMenuAdapter<?>) getAdapter()).setSwipeMenuItemClickListener(listener);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof SwipeMenuAdapter) {
            ((SwipeMenuAdapter<?>) adapter).setSwipeMenuCreator(swipeMenuCreator);
            ((SwipeMenuAdapter<?>) adapter).setSwipeMenuItemClickListener(swipeMenuItemClickListener);
        }
        super.setAdapter(adapter);
    }
}
