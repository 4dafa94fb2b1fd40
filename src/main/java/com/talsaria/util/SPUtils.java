/*
 * Stores and reads single values in one private SharedPreferences file. Every write goes through
 * apply(), which updates memory at once and writes to disk in the background.
 */
package com.talsaria.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Values kept in the app's "share_data" SharedPreferences; the type of a value (or of the default
 * given to get) picks the typed getter/setter, anything else is stored as its string.
 */
public class SPUtils {
    public static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, null included, is saved as its String.valueOf text: null becomes
            // "null", and 1.5d becomes "1.5".
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /**
     * The default's type picks the getter. A key stored with a different type makes
     * SharedPreferences throw ClassCastException, for example when a String is read with an
     * Integer default.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Other defaults, null among them, return the raw stored value: put(k, 1.5d) followed by
        // get(k, 0d) yields the String "1.5", not a Double.
        return sp.getAll().containsKey(key) ? sp.getAll().get(key) : defaultObject;
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        // Returns every entry of the file; the returned map is not meant to be modified.
        return sp(context).getAll();
    }
}
