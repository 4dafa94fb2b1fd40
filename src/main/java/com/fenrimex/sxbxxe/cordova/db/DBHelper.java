/*
 * Adds Cordova-facing overloads of the parent's query and executeSql. Each runs the same statement
 * with the parameter string and the open database, then reports through the callback instead of
 * throwing.
 */
package com.fenrimex.sxbxxe.cordova.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * 本地数据库（Cordova 页面用）：与 React Native 的 HybridSqlite 同一个库、同样执行 SQL
 * （params 为 JSON 数组，依次绑定到 ? ），结果经 CallbackContext 返回页面：
 * query 返回行对象数组，executeSql 成功时无内容，出错时返回错误信息。
 */
public class DBHelper extends com.fenrimex.sxbxxe.react.modules.sqlite.DBHelper {
    public static final String DB_NAME = "sxbxxe.db";

    public DBHelper(Context context, int version) {
        super(context, version);
    }

    public void query(String sql, String params, CallbackContext callbackContext, SQLiteDatabase db) {
        try {
            // Any exception, including one raised while wrapping the returned rows in a JSONArray,
            // goes to error with its message, which may be null.
            callbackContext.success(new JSONArray(query(sql, params, db)));
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    public void executeSql(String sql, String params, CallbackContext callbackContext, SQLiteDatabase db) {
        try {
            executeSql(sql, params, db);
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }
}
