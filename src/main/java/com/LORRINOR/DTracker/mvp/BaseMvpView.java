/*
 * Common view callbacks a presenter drives: show or hide a loading indicator with a message, and
 * show a toast.
 */
package com.LORRINOR.DTracker.mvp;

public interface BaseMvpView {
    public void showLoading(String info);

    public void hideLoading();

    public void showToast(String info);
}
