/*
 * Keeps saved recordings in an SQLite database through a nested SQLiteOpenHelper. A caller calls
 * open() first, because every query and insert uses the db field it sets. To save, the caller
 * inserts a name with insertRecArrayNm, looks up its id with getRecordingId, and stores each tap
 * under that id with insertRecArrayValue. Both reads sort by _id, so rows come back in insertion
 * order. No foreign key or trigger links the two tables, so removing a recording takes both delete
 * calls.
 */
package com.veldarix.magicaltabla;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The saved recordings: one row a recording in recording_array, one row a tap in
 * recording_value, joined by array_id.
 */
public class DatabaseAdapter {
	/**
	 * Every DatabaseAdapter opens this same file, so the activity's adapter and a test's adapter
	 * see the same rows.
	 */
	private static final String DATABASE_NAME = "magical_tabla.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_ARRAY = "recording_array";
	private static final String TABLE_VALUE = "recording_value";

	private final DatabaseHelper helper;
	/**
	 * Stays null until open(). close() closes the database through the helper, so a later call
	 * needs open() again.
	 */
	private SQLiteDatabase db;

	public DatabaseAdapter(Context context) {
		helper = new DatabaseHelper(context);
	}

	/**
	 * On the first use of the file, getWritableDatabase runs onCreate, which makes both tables.
	 */
	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * Returns the new _id, or -1 when the insert fails, for example on a null name against the NOT
	 * NULL column. Names are not unique.
	 */
	public long insertRecArrayNm(String arrayName) {
		ContentValues values = new ContentValues();
		values.put("name", arrayName);
		return db.insert(TABLE_ARRAY, null, values);
	}

	/** The id of the recording of that name, or "" when there is none. */
	public String getRecordingId(String arrayName) {
		// No order is given, so when several rows share the name, the id comes from whichever row
		// SQLite returns first.
		Cursor cursor = db.query(TABLE_ARRAY, new String[] { "_id" }, "name = ?",
				new String[] { arrayName }, null, null, null);
		// getString reads the integer _id as its decimal text, for example "3".
		String id = cursor.moveToFirst() ? cursor.getString(0) : "";
		cursor.close();
		return id;
	}

	public long insertRecArrayValue(RecordItem item, String arrayId) {
		ContentValues values = new ContentValues();
		values.put("array_id", arrayId);
		values.put("time_interval", item.getTimeIntervalValue());
		values.put("instru_voice", item.getInstruVoiceValue());
		values.put("high", item.isHigh());
		values.put("track_or_song_id", item.getTrackOrSongId());
		return db.insert(TABLE_VALUE, null, values);
	}

	public ArrayList<RecordItem> getListofArray() {
		ArrayList<RecordItem> list = new ArrayList<RecordItem>();
		// AUTOINCREMENT ids only rise, so sorting by _id lists recordings in the order they were
		// saved, and index 1 is the second one saved.
		Cursor cursor = db.query(TABLE_ARRAY, new String[] { "_id", "name" }, null, null,
				null, null, "_id");
		while (cursor.moveToNext()) {
			// List entries carry only the id and the name; their tap fields stay null.
			RecordItem item = new RecordItem(null, null);
			item.setArrayId(cursor.getString(0));
			item.setArrayName(cursor.getString(1));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/** The taps of one recording, in the order they were stored. */
	public ArrayList<RecordItem> getListofArrayAvalue(String arrayId) {
		ArrayList<RecordItem> list = new ArrayList<RecordItem>();
		// The id is bound as text, but the INTEGER affinity of array_id makes "3" match a stored
		// 3. Sorting by _id replays taps in the order they were inserted.
		Cursor cursor = db.query(TABLE_VALUE, new String[] { "time_interval",
				"instru_voice", "high", "track_or_song_id" }, "array_id = ?",
				new String[] { arrayId }, null, null, "_id");
		while (cursor.moveToNext()) {
			RecordItem item = new RecordItem(cursor.getString(0), cursor.getString(1));
			item.setHigh(cursor.getString(2));
			item.setTrackOrSongId(cursor.getString(3));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/**
	 * Removes only the name row, leaving its taps until deleteRecordingArrayValue runs. Returns
	 * the number of rows removed.
	 */
	public int deleteRecordingArray(String arrayId) {
		return db.delete(TABLE_ARRAY, "_id = ?", new String[] { arrayId });
	}

	public int deleteRecordingArrayValue(String arrayId) {
		return db.delete(TABLE_VALUE, "array_id = ?", new String[] { arrayId });
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_ARRAY
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
			db.execSQL("CREATE TABLE " + TABLE_VALUE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, array_id INTEGER NOT NULL,"
					+ " time_interval TEXT, instru_voice TEXT, high TEXT, track_or_song_id TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
