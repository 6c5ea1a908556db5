/*
 * Pairs the login screen's view, which supplies username and password and reacts to success or a
 * reset request, with a presenter exposing login().
 */
package com.LORRINOR.DTracker.mvp.login;

import com.LORRINOR.DTracker.mvp.BaseMvpView;

public interface LoginContract {
    interface View extends BaseMvpView{
        public String getUsername();
        public String getPassword();
        public void showSuccessView();
        public void goResetPw();
    }
    interface Presenter{
        public void login();
    }
}
