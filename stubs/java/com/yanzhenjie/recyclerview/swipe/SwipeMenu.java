/*
 * Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeMenu (old swipe-menu RecyclerView API).
 * Own code written from this app's callers: the items of one side's menu, in the order added.
 */
package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
