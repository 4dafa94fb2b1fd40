package com.fenrimex.sxbxxe.cordova.db;

import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地数据库：打开应用的 SQLCipher 数据库，执行页面传入的 SQL。
 * params 为 JSON 数组，依次绑定到 SQL 中的 ? ；结果经 CallbackContext 返回页面：
 * query 返回行对象数组，executeSql 成功时无内容，出错时返回错误信息。
 */
public class DBHelper {
    public static final String DB_NAME = "sxbxxe.db";

    private SQLiteDatabase database;

    public DBHelper(Context context, int version) {
        SQLiteDatabase.loadLibs(context);
        database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DB_NAME), "", null);
        if (database.getVersion() != version) {
            database.setVersion(version);
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void query(String sql, String params, CallbackContext callbackContext, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, bindArgs(params));
            JSONArray rows = new JSONArray();
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), value(cursor, i));
                }
                rows.put(row);
            }
            callbackContext.success(rows);
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void executeSql(String sql, String params, CallbackContext callbackContext, SQLiteDatabase db) {
        try {
            db.execSQL(sql, bindArgs(params));
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    private static Object[] bindArgs(String params) throws JSONException {
        JSONArray array = (params == null || params.trim().length() == 0) ? new JSONArray() : new JSONArray(params);
        Object[] args = new Object[array.length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = array.isNull(i) ? null : array.get(i);
        }
        return args;
    }

    private static Object value(Cursor cursor, int i) {
        switch (cursor.getType(i)) {
            case Cursor.FIELD_TYPE_NULL:
                return JSONObject.NULL;
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(i);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(i);
            default:
                return cursor.getString(i);
        }
    }
}
