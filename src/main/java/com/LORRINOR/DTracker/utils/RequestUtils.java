/*
 * Parses JSON into the given class with a new Gson on each call.
 */
package com.LORRINOR.DTracker.utils;

import com.google.gson.Gson;

public class RequestUtils {
    public static <T> T getResult(String result,Class<T> tClass){
        Gson gson = new Gson();

        return gson.fromJson(result,tClass);

    }
}
