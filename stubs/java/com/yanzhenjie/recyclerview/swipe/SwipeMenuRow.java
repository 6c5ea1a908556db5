/*
 * Helper of the com.yanzhenjie.recyclerview.swipe stand-in (old swipe-menu RecyclerView API); own
 * code written from this app's callers, with no counterpart the app names. It is the row view a
 * SwipeMenuAdapter hands out as the ViewHolder's itemView: a HorizontalScrollView holding the
 * content view (kept as wide as the row) followed by the right menu's items. Swiping left scrolls
 * the menu into view; on release it snaps open or shut (animated on the looper's clock). Each
 * menu item view is tagged "swipe_menu_item_<menuPosition>", so a test finds it with
 * itemView.findViewWithTag(...) and taps it with performClick(). Taps and long presses on the
 * content are passed on to this row, where the app's ViewHolders put their listeners.
 */
package com.yanzhenjie.recyclerview.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class SwipeMenuRow extends HorizontalScrollView implements Closeable {

    public static final String MENU_ITEM_TAG_PREFIX = "swipe_menu_item_";

    private final View contentView;
    private final LinearLayout strip;
    private ValueAnimator animator;

    SwipeMenuRow(Context context, View contentView, SwipeMenu rightMenu) {
        super(context);
        this.contentView = contentView;
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        LinearLayout.LayoutParams contentLp = lp instanceof ViewGroup.MarginLayoutParams
                ? new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        strip.addView(contentView, contentLp);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return performLongClick();
            }
        });

        List<SwipeMenuItem> items = rightMenu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            ImageView view = new ImageView(context);
            if (item.getImage() != 0) {
                view.setImageResource(item.getImage());
            }
            view.setBackgroundColor(item.getBackgroundColor());
            view.setScaleType(ImageView.ScaleType.CENTER);
            view.setClickable(true);
            view.setTag(MENU_ITEM_TAG_PREFIX + i);
            strip.addView(view, new LinearLayout.LayoutParams(item.getWidth(), item.getHeight()));
        }
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Number of menu item views after the content. */
    int getMenuItemCount() {
        return strip.getChildCount() - 1;
    }

    /** The view of menu item menuPosition (also found by its tag). */
    public View getMenuItemView(int menuPosition) {
        return strip.getChildAt(menuPosition + 1);
    }

    public View getContentView() {
        return contentView;
    }

    private int menuWidth() {
        return strip.getWidth() - getWidth();
    }

    public boolean isMenuOpen() {
        return getScrollX() > 0;
    }

    public void smoothOpenMenu() {
        animateScrollTo(menuWidth());
    }

    @Override
    public void smoothCloseMenu() {
        animateScrollTo(0);
    }

    // A ValueAnimator rather than smoothScrollTo: the latter only moves when the view is drawn,
    // which Robolectric does not do, while animators run on the looper's clock.
    private void animateScrollTo(int x) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollX(), x);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content takes the row's full width, so the menu starts just off screen.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        lp.width = MeasureSpec.getSize(widthMeasureSpec) - lp.leftMargin - lp.rightMargin;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The drag ends without the scroll view's own fling; the row snaps to whichever end
            // is nearer instead.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            if (getScrollX() > menuWidth() / 2) {
                smoothOpenMenu();
            } else {
                smoothCloseMenu();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
