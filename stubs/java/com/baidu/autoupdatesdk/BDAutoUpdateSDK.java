/*
 * Stand-in for com.baidu.autoupdatesdk.BDAutoUpdateSDK (app update SDK). Own code written from
 * this app's caller (LoginFragment): there is no update service, so the check finds no update,
 * shows nothing and calls onCheckComplete() at once.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

    public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
        callback.onCheckComplete();
    }
}
