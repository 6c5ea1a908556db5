/*
 * Stand-in for com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener (old swipe-menu
 * RecyclerView API). Own code written from this app's callers: told when a row's menu item is
 * tapped.
 */
package com.yanzhenjie.recyclerview.swipe;

public interface OnSwipeMenuItemClickListener {

    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
