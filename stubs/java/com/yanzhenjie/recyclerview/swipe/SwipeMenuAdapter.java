/*
 * Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter (old swipe-menu RecyclerView
 * API; the registry only serves 1.1.4, which lacks it). Own code written from this app's callers.
 * Subclasses build the row content and the ViewHolder; this class wraps the content with the menu
 * the SwipeMenuCreator builds for the row (a SwipeMenuRow) and hands that row to
 * onCompatCreateViewHolder, so the ViewHolder's itemView is the whole row and findViewById on it
 * still finds the content's views. The SwipeMenuRecyclerView passes in its creator and listener.
 */
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private SwipeMenuCreator swipeMenuCreator;
    private OnSwipeMenuItemClickListener swipeMenuItemClickListener;

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.swipeMenuCreator = creator;
    }

    void setSwipeMenuItemClickListener(OnSwipeMenuItemClickListener listener) {
        this.swipeMenuItemClickListener = listener;
    }

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = onCreateContentView(parent, viewType);
        SwipeMenu leftMenu = new SwipeMenu();
        SwipeMenu rightMenu = new SwipeMenu();
        if (swipeMenuCreator != null) {
            swipeMenuCreator.onCreateMenu(leftMenu, rightMenu, viewType);
        }
        // Only the right menu is shown; no caller fills the left one.
        final SwipeMenuRow row = new SwipeMenuRow(parent.getContext(), contentView, rightMenu);
        final VH holder = onCompatCreateViewHolder(row, viewType);
        for (int i = 0; i < row.getMenuItemCount(); i++) {
            final int menuPosition = i;
            row.getMenuItemView(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (swipeMenuItemClickListener != null) {
                        swipeMenuItemClickListener.onItemClick(row, holder.getAdapterPosition(), menuPosition,
                                SwipeMenuRecyclerView.RIGHT_DIRECTION);
                    }
                }
            });
        }
        return holder;
    }
}
