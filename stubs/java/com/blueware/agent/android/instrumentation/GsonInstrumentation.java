/*
 * Stand-in for the OneAPM/BlueWare Android APM agent (not served by any registry). The agent
 * rewrote framework calls in the app's bytecode to time them; this stand-in hands each call on to
 * the plain Android/JDK call and records nothing.
 */
package com.blueware.agent.android.instrumentation;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonInstrumentation {

    public static <T> T fromJson(Gson gson, String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(Gson gson, String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
