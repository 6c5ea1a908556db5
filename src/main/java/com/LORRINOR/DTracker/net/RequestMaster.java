package com.LORRINOR.DTracker.net;

import android.os.Handler;
import android.os.Looper;

import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.RequestUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs service calls off the main thread and reports them back on it. Each getInstance() is a
 * new instance, so cancelHttp() drops only the calls made through that instance.
 */
public class RequestMaster {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Call> calls = new ArrayList<Call>();

    public static RequestMaster getInstance() {
        return new RequestMaster();
    }

    /**
     * onStart runs at once on the caller's thread. Then, on the main thread: onSuccess when the
     * reply's "state" is "0" or absent, onFail for any other state, onError when the call throws,
     * and onComplete last in every case.
     */
    public void doPost(final String method, final String resultKey, final Map<String, String> params,
                       final HttpCallBack callBack) {
        callBack.onStart();
        final Call call = new Call();
        calls.add(call);
        call.future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String error = null;
                boolean failed = false;
                try {
                    result = WebServiceHelper.doPost(method, resultKey, params);
                } catch (Exception e) {
                    failed = true;
                    error = e.getMessage();
                }
                final String json = result;
                final String message = error;
                final boolean thrown = failed;
                final boolean success = !failed && isSuccess(result);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (call.cancelled) {
                            return;
                        }
                        calls.remove(call);
                        if (thrown) {
                            callBack.onError(message);
                        } else if (success) {
                            callBack.onSuccess(json);
                        } else {
                            callBack.onFail(json);
                        }
                        callBack.onComplete();
                    }
                });
            }
        });
    }

    /**
     * A reply that is not a JSON object counts as one without a state.
     */
    private static boolean isSuccess(String json) {
        String state = null;
        try {
            state = new JSONObject(json).optString("state", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state == null || Constant.SUCCESS.equals(state);
    }

    /**
     * Drops this instance's pending calls: none of their callbacks runs afterwards.
     */
    public void cancelHttp() {
        for (Call call : calls) {
            call.cancelled = true;
            call.future.cancel(true);
        }
        calls.clear();
    }

    /**
     * Reads json with Gson; null when it can't be read.
     */
    public <T> T getResult(String json, Class<T> tClass) {
        try {
            return RequestUtils.getResult(json, tClass);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static class Call {
        Future<?> future;
        boolean cancelled;
    }
}
