/*
 * Login presenter typed to LoginContract.View through BaseMvpPresenter, implementing the presenter
 * side of the login contract.
 */
package com.LORRINOR.DTracker.mvp.login;

import com.LORRINOR.DTracker.mvp.BaseMvpPresenter;

public class LoginPresenter extends BaseMvpPresenter<LoginContract.View> implements LoginContract.Presenter {

    @Override
    public void login() {

    }
}
