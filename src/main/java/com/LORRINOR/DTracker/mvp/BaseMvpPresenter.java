package com.LORRINOR.DTracker.mvp;

/**
 * Presenter that keeps its view between attachView and detachView.
 */
public class BaseMvpPresenter<V extends BaseMvpView> implements Presenter<V> {
    protected V mvpView;

    @Override
    public void attachView(V view) {
        mvpView = view;
    }

    @Override
    public void detachView() {
        mvpView = null;
    }
}
