package com.LORRINOR.DTracker.utils;

import com.LORRINOR.DTracker.net.WebServiceHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of a service method. Parameters keep the order they were set in; ints are sent as
 * decimal text.
 */
public class WebServiceObject {
    private String methodName;
    private Map<String, String> params;

    private WebServiceObject(Builder builder) {
        this.methodName = builder.methodName;
        this.params = builder.params;
    }

    /**
     * Sends the call and returns the reply's resultKey property. Exceptions reach the caller.
     */
    public String call(String resultKey) throws Exception {
        return WebServiceHelper.doPost(methodName, resultKey, params);
    }

    public static class Builder {
        private String methodName;
        private Map<String, String> params = new LinkedHashMap<String, String>();

        public Builder(String methodName) {
            this.methodName = methodName;
        }

        public Builder setStr(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder setInt(String key, int value) {
            params.put(key, String.valueOf(value));
            return this;
        }

        public WebServiceObject get() {
            return new WebServiceObject(this);
        }
    }
}
