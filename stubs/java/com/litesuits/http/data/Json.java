/* Stand-in for LiteSuits' Json (not served): hands on to Gson. */
package com.litesuits.http.data;

import com.google.gson.Gson;

public class Json {
    private static final Json JSON = new Json();
    private final Gson gson = new Gson();

    public static Json get() {
        return JSON;
    }

    public <T> T toObject(String json, Class<T> claxx) {
        return gson.fromJson(json, claxx);
    }
}
