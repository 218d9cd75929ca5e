package com.taltanix.daijia.consumer.uyclient.params;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/** The server's answer: {code, message, data}. */
public class ApiResult {

    public int code;

    public String message;

    public JsonElement data;

    /** Maps data to the given class. */
    public <T> T getData(Class<T> cls) {
        return new Gson().fromJson(data, cls);
    }
}
