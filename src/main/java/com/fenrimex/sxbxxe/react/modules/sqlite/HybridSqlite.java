/*
 * Gives JavaScript a HybridSqlite module that runs SQL through DBHelper against one SQLCipher
 * database, opened in the constructor. query and executeSql each take a two-element array holding
 * the SQL text and a parameter string. Each passes these and the shared db to DBHelper and
 * resolves the promise with the returned string.
 */
package com.fenrimex.sxbxxe.react.modules.sqlite;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 数据库相关接口
 */
public class HybridSqlite extends ReactContextBaseJavaModule {
    /**
     * Set once in the constructor and shared by every call, together with db.
     */
    private DBHelper dbHelper;

    private SQLiteDatabase db;

    public HybridSqlite(ReactApplicationContext reactContext) {
        super(reactContext);
        dbHelper = new DBHelper(reactContext, 1);
        db = dbHelper.getDatabase();
    }

    @Override
    public String getName() {
        return "HybridSqlite";
    }

    @ReactMethod
    public void query(ReadableArray array, Promise promise) {
        try {
            String querySql = array.getString(0);
            String params = array.getString(1);
            String message = dbHelper.query(querySql, params, db);
            promise.resolve(message);
        } catch (Exception e) {
            // Any exception, including a missing array element, rejects with code 1007 and the
            // database-failure message, carrying the cause.
            promise.reject("1007", "数据库操作失败", e);
        }
    }

    @ReactMethod
    public void executeSql(ReadableArray array, Promise promise) {
        try {
            String sql = array.getString(0);
            String params = array.getString(1);
            String mess = dbHelper.executeSql(sql, params, db);
            promise.resolve(mess);
        } catch (Exception e) {
            promise.reject("1007", "数据库操作失败", e);
        }
    }
}
