/*
 * Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator (old swipe-menu RecyclerView
 * API). Own code written from this app's callers: fills the menus of each new row.
 */
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuCreator {

    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
