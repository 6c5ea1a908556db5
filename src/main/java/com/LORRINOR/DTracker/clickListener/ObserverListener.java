/*
 * Callback for observers: one method receives a time string update, and the other asks the
 * observer to close.
 */
package com.LORRINOR.DTracker.clickListener;

public interface ObserverListener {
    /**
     * 观察者操作方法
     */
    void observerUpData(String time);
    /**
     * 关闭当前Fragment界面操作
     */
    void observerFinish();
}
