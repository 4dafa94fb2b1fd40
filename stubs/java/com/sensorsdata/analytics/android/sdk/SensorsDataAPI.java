/*
 * Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android.sdk.SensorsDataAPI):
 * an analytics service, so only the members the app calls, and nothing is sent anywhere.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONObject;

public class SensorsDataAPI {
    private static SensorsDataAPI instance;

    public static synchronized SensorsDataAPI sharedInstance(Context context) {
        if (instance == null) {
            instance = new SensorsDataAPI();
        }
        return instance;
    }

    /** Page view of a web screen. */
    public void trackViewScreen(String url, JSONObject properties) {
    }
}
