/*
 * Wraps one shared Gson set so numbers in untyped maps become Long or Double and characters such
 * as < and & are not escaped. The static fromJson returns a Map or null, the instance methods
 * handle typed parsing and serialisation, and both parse methods return null instead of throwing.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson的封装。数字按整数或小数解析，所以"appId":123读出来是123而不是123.0
 */
public class JsonUtil {

    private static final JsonUtil INSTANCE = new JsonUtil();

    /**
     * With LONG_OR_DOUBLE, 5 reads as Long 5 and 5.5 as Double 5.5.
     */
    private final Gson mGson = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping()
            .create();

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    /**
     * @return JSON对象的内容，不是JSON对象时为null
     */
    public static Map<String, Object> fromJson(String json) {
        try {
            // Gson returns null for null input, so that case also gives null.
            return INSTANCE.mGson.fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return 对象，不是该类型的JSON时为null
     */
    public <T> T fromJson(String json, Class<T> clazz) {
        try {
            return mGson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson(Object object) {
        return mGson.toJson(object);
    }
}
