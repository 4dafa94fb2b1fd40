package com.obvanex.tpysx;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small persistent store for what the managing app hands over (ObvaNexAppService) until the
 * React Native side takes it (HybridDevice.mamToBxxe). Kept in the app's private preferences.
 */
public class MAMDataStore {
    private static final String PREFS_NAME = "mam.data.store";
    private final SharedPreferences prefs;

    private MAMDataStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static MAMDataStore create(Context context) {
        return new MAMDataStore(context);
    }

    public void saveOrUpdate(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public Object get(String key) {
        return prefs.getString(key, null);
    }

    public void delete(String key) {
        prefs.edit().remove(key).commit();
    }
}
