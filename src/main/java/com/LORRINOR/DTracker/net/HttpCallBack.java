/*
 * Lifecycle callbacks for one request: start, completion, success with the result text, and
 * separate failure and error messages.
 */
package com.LORRINOR.DTracker.net;

public interface HttpCallBack {
    /**
     * 请求开始
     */
    public void onStart();
    /**
     * 请求完成
     */
    public void onComplete();
    /**
     * 请求成功
     * @param result
     */
    public void onSuccess(String result);
    /**
     * 请求失败
     */
    public void onFail(String msg);


    /**
     * 请求出错
     */
    public void onError(String msg);



}
