/*
 * Generic presenter contract that binds to and releases a view of type BaseMvpView or a subtype.
 */
package com.LORRINOR.DTracker.mvp;

public interface Presenter<V extends BaseMvpView> {

    /**
     * 绑定View
     *
     * @param view
     */
    void attachView(V view);

    /**
     * 解绑View
     */
    void detachView();


}
