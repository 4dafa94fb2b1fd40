package com.fenrimex.sxbxxe.db.modules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Push messages that arrived while React Native was not up, kept until MainActivity hands them to JS.
 */
public class PushMessage extends SQLiteOpenHelper {
	private static final String TABLE = "push_message";
	private static PushMessage instance;

	public static synchronized PushMessage getInstance(Context context) {
		if (instance == null) {
			instance = new PushMessage(context.getApplicationContext());
		}
		return instance;
	}

	private PushMessage(Context context) {
		super(context, "push_message.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT NOT NULL, time INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Keeps a message (the extras JSON MyReceiver got). */
	public synchronized void save(String message) {
		ContentValues values = new ContentValues();
		values.put("message", message);
		values.put("time", System.currentTimeMillis());
		getWritableDatabase().insert(TABLE, null, values);
	}

	/** The kept messages in arrival order; they are removed from the store. */
	public synchronized List<String> takeAll() {
		List<String> messages = new ArrayList<>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(TABLE, new String[]{"message"}, null, null, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				messages.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		db.delete(TABLE, null, null);
		return messages;
	}
}
