package com.LORRINOR.DTracker.clickListener;

/**
 * Subject side: keeps the registered observers and passes notifyObserver's time to each of them.
 */
public interface SubjectListener {
    /**
     * 添加观察者
     * @param observerListener 当前Fragment接口
     */
    void add(ObserverListener observerListener);

    /**
     * 移除观察者
     * @param observerListener 当前Fragment接口
     */
    void remove(ObserverListener observerListener);

    /**
     * 循环观察者操作
     * @param time 更新时间
     */
    void notifyObserver(String time);

    void finishAcitivity();
}
