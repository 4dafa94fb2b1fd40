/*
 * Opens the app's SQLCipher database file once, in the constructor, and runs SQL on a database
 * handle that the caller passes in, usually the one from getDatabase. Both query and executeSql
 * turn a JSON array string into positional bind arguments through bindArgs. query then walks the
 * cursor and builds one JSON object per row, with value choosing the Java type for each column,
 * while executeSql returns an empty string. JSON and SQL errors propagate to the caller.
 */
package com.fenrimex.sxbxxe.react.modules.sqlite;

import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地数据库：打开应用的 SQLCipher 数据库（与 Cordova 页面的 Sqlite 插件同一个库），执行 JS 传入的 SQL。
 * params 为 JSON 数组字符串，依次绑定到 SQL 中的 ? ；出错时抛出异常，由 HybridSqlite 回 1007。
 */
public class DBHelper {
    /**
     * Uses the same name as the Cordova helper, so both open the same file.
     */
    public static final String DB_NAME = com.fenrimex.sxbxxe.cordova.db.DBHelper.DB_NAME;

    private SQLiteDatabase database;

    public DBHelper(Context context, int version) {
        // The native libraries must be loaded before the first open call.
        SQLiteDatabase.loadLibs(context);
        database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DB_NAME), "", null);
        // Only the stored version number changes; no migration steps run here.
        if (database.getVersion() != version) {
            database.setVersion(version);
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * @return 结果行的 JSON 数组字符串，每行一个以列名为键的对象
     */
    public String query(String sql, String params, SQLiteDatabase db) throws JSONException {
        Cursor cursor = db.rawQuery(sql, bindArgs(params));
        try {
            JSONArray rows = new JSONArray();
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // A repeated column name overwrites the earlier value in the row object.
                    row.put(cursor.getColumnName(i), value(cursor, i));
                }
                rows.put(row);
            }
            return rows.toString();
        } finally {
            cursor.close();
        }
    }

    /**
     * @return 成功时为空字符串
     */
    public String executeSql(String sql, String params, SQLiteDatabase db) throws JSONException {
        db.execSQL(sql, bindArgs(params));
        return "";
    }

    private static Object[] bindArgs(String params) throws JSONException {
        JSONArray array = (params == null || params.trim().length() == 0) ? new JSONArray() : new JSONArray(params);
        Object[] args = new Object[array.length()];
        for (int i = 0; i < args.length; i++) {
            // For example, params [1,"a",null] binds 1, "a" and NULL to the first three
            // placeholders, while a null or blank string binds nothing.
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
