/*
 * Turns objects into JSON through one shared Gson, using the given declared type. getInstance
 * lazily makes a singleton under the class lock, though the static toJson needs no instance.
 */
package com.fenvavia.xinshoushu.utils;

import com.google.gson.Gson;

/**
 * JSON text of the SDK's beans (Gson).
 */
public final class JsonSerializer {
    private static JsonSerializer instance;
    private static final Gson gson = new Gson();

    private JsonSerializer() {
    }

    public static synchronized JsonSerializer getInstance() {
        if (instance == null) {
            instance = new JsonSerializer();
        }
        return instance;
    }

    public static String toJson(Object obj, Class type) {
        return gson.toJson(obj, type);
    }
}
