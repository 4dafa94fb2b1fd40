/*
 * Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteDatabase). The real library
 * runs only with its Android native code, so this one hands every call on to Android's own
 * SQLite: the database is not encrypted and the password is not used.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;

import java.io.File;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; Android's SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
        file.getParentFile().mkdirs();
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
    }

    public Cursor rawQuery(String sql, final Object[] args) {
        // Binds each value with its own type, as execSQL does (Android's rawQuery takes strings only).
        return db.rawQueryWithFactory(new android.database.sqlite.SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(android.database.sqlite.SQLiteDatabase d, SQLiteCursorDriver driver,
                    String editTable, SQLiteQuery query) {
                for (int i = 0; args != null && i < args.length; i++) {
                    DatabaseUtils.bindObjectToProgram(query, i + 1, args[i]);
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    public void execSQL(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
