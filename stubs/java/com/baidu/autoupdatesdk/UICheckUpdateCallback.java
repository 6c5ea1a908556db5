/*
 * Stand-in for com.baidu.autoupdatesdk.UICheckUpdateCallback (app update SDK): told when the
 * update check has ended. Own code written from this app's caller (LoginFragment).
 */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {

    void onCheckComplete();
}
