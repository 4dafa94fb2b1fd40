package com.fenvavia.xinshoushu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Local store of business sessions: records (key, bytes, time written) in a SQLite table. A
 * session "id" owns the keys id+"_signature", "_extras", "_variables" and "_success_tag";
 * sub-sessions are sessions whose id starts with another's (policy number + mode id).
 */
public final class BusinessCacheStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "xss_business_cache.db";
    private static final String TABLE = "records";
    private static final String[] SUFFIXES = {"_signature", "_extras", "_variables", "_success_tag"};
    private static BusinessCacheStore instance;
    private final Context appContext;

    private BusinessCacheStore(Context appContext) {
        super(appContext, DB_NAME, null, 1);
        this.appContext = appContext;
    }

    /** One store per application. */
    public static synchronized BusinessCacheStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.close();
            }
            instance = new BusinessCacheStore(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, record_key TEXT NOT NULL, value BLOB, written INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX records_key ON " + TABLE + " (record_key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds a record under key; returns its row id, or -1 when it could not be written. */
    public synchronized long appendRecord(String key, byte[] value) {
        try {
            ContentValues values = new ContentValues();
            values.put("record_key", key);
            values.put("value", value);
            values.put("written", System.currentTimeMillis());
            return getWritableDatabase().insert(TABLE, null, values);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** The last record written under key, or null. */
    public synchronized byte[] getRecord(String key) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"value"}, "record_key = ?", new String[]{key}, null, null, "_id DESC", "1");
        try {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Every record under key in the order written, or null when there is none. */
    public synchronized byte[][] getRecords(String key) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"value"}, "record_key = ?", new String[]{key}, null, null, "_id ASC");
        try {
            ArrayList<byte[]> records = new ArrayList<byte[]>();
            while (cursor.moveToNext()) {
                records.add(cursor.getBlob(0));
            }
            return records.isEmpty() ? null : records.toArray(new byte[records.size()][]);
        } finally {
            cursor.close();
        }
    }

    /** Replaces the session's success tag: "1" for a complete save, "0" for a failed one. */
    public synchronized void setSuccessTag(String id, boolean success) {
        getWritableDatabase().delete(TABLE, "record_key = ?", new String[]{id + "_success_tag"});
        appendRecord(id + "_success_tag", (success ? "1" : "0").getBytes());
    }

    /** Removes the session's records; true when there were any. */
    public synchronized boolean deleteSession(String id) {
        int deleted = 0;
        for (String suffix : SUFFIXES) {
            deleted += getWritableDatabase().delete(TABLE, "record_key = ?", new String[]{id + suffix});
        }
        return deleted > 0;
    }

    /** Removes the records of every session whose id starts with prefix; true when there were any. */
    public synchronized boolean deleteSessionWithSub(String prefix) {
        if (prefix.length() == 0) {
            return false;
        }
        return getWritableDatabase().delete(TABLE, "substr(record_key, 1, ?) = ?", new String[]{String.valueOf(prefix.length()), prefix}) > 0;
    }

    /** Removes the records written more than days days ago; true when there were any. */
    public synchronized boolean deleteSessionsByDays(int days) {
        long before = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        return getWritableDatabase().delete(TABLE, "written < ?", new String[]{String.valueOf(before)}) > 0;
    }

    /** True when a session whose id starts with id has records. */
    public synchronized boolean hasRecord(String id) {
        if (id == null || id.length() == 0) {
            return false;
        }
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id"}, "substr(record_key, 1, ?) = ?", new String[]{String.valueOf(id.length()), id}, null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
