/*
 * Stand-in for com.yanzhenjie.recyclerview.swipe.Closeable (old swipe-menu RecyclerView API; the
 * registry only serves 1.1.4, which lacks it). Own code written from this app's callers: a row
 * whose swipe menu can be closed again.
 */
package com.yanzhenjie.recyclerview.swipe;

public interface Closeable {

    void smoothCloseMenu();
}
