package com.quavonex.netmemocommon.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The send queue: one row per recorded file with the shortcut id it was made for (0 for none),
 * kept in SQLite. Rows are served oldest first, in the order add wrote them.
 */
public class MemoQueue {
	private QueueDbHelper dbHelper;

	public MemoQueue(Context context) {
		dbHelper = new QueueDbHelper(context);
	}

	/**
	 * Duplicate file names are allowed. remove deletes all of them together.
	 */
	public void add(String filename, long shortcutId) {
		ContentValues values = new ContentValues();
		values.put("filename", filename);
		values.put("shortcutid", shortcutId);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.insert("queue", null, values);
		} finally {
			// Every method opens and closes the database itself, so no connection outlives a call.
			db.close();
		}
	}

	/**
	 * Reads the oldest entry without removing it: "filename" (String) and "shortcutid" (Long), or
	 * null when the queue is empty.
	 */
	public ContentValues peek() {
		ContentValues values = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = db.query("queue", new String[] { "filename", "shortcutid" },
					null, null, null, null, "_id ASC", "1");
			try {
				if (cursor.moveToFirst()) {
					values = new ContentValues();
					values.put("filename", cursor.getString(0));
					// Read with getLong. The column is NOT NULL, so "no shortcut" comes back as 0,
					// never as null.
					values.put("shortcutid", cursor.getLong(1));
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return values;
	}

	/**
	 * Removes every entry with this file name.
	 */
	public void remove(String filename) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Matches by name only, so an entry with the same name for another shortcut goes too.
			db.delete("queue", "filename = ?", new String[] { filename });
		} finally {
			db.close();
		}
	}

	public int count() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			return (int) DatabaseUtils.queryNumEntries(db, "queue");
		} finally {
			db.close();
		}
	}

	public void clear() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.delete("queue", null, null);
		} finally {
			db.close();
		}
	}

	/**
	 * Holds the schema; _id grows with each insert, which gives the queue its order.
	 */
	private static class QueueDbHelper extends SQLiteOpenHelper {
		QueueDbHelper(Context context) {
			// Version 1. Raising it calls onUpgrade, which does nothing, so a schema change needs
			// code there.
			super(context, "memoqueue.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT never reuses an _id after a delete, so a new row always sorts after
			// older ones.
			db.execSQL("CREATE TABLE queue (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "filename TEXT NOT NULL, shortcutid INTEGER NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
