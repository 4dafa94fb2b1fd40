/*
 * Stand-in for the OneAPM/BlueWare Android APM agent (not served by any registry). The agent
 * rewrote framework calls in the app's bytecode to time them; this stand-in hands each call on to
 * the plain Android/JDK call and records nothing.
 */
package com.blueware.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }
}
