/*
 * Handles the citys table for the city provider. Each operation runs the matching SQLiteDatabase
 * call on that fixed table, using the database it is given, and takes the schema and content type
 * from cityDataUtils.
 */
package com.fenvatix.patiread.db.city.contentprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.fenvatix.patiread.db.base.RangeProviderImp;

public class cityRange implements RangeProviderImp {
	public final String TAG = "com.db.city.contentprovider."
			+ cityRange.class.getSimpleName();

	@Override
	public void onCreate(SQLiteDatabase db, Uri uri) {
		db.execSQL(cityDataUtils.getCreateTableSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only drops the table; nothing here creates it again.
		db.execSQL(cityDataUtils.getDropTableSql());
	}

	@Override
	public String getType() {
		return cityDataUtils.cityContent.CONTENT_TYPE;
	}

	@Override
	public long insert(SQLiteDatabase db, Uri uri, ContentValues values) {
		// Returns the new row id, or -1 when SQLite reports an error.
		long row = db.insert("citys", null, values);
		return row;
	}

	@Override
	public int delete(SQLiteDatabase db, Uri uri, String whereClause,
			String[] whereArgs) {
		// A null where clause deletes every row; the result is the number of rows removed.
		int row = db
				.delete("citys", whereClause, whereArgs);
		return row;
	}

	@Override
	public Cursor query(SQLiteDatabase db, Uri uri, String[] projection,
			String whereClause, String[] whereArgs, String sortOrder) {
		Cursor c = db.query("citys", null, whereClause,
				whereArgs, null, null, sortOrder);
		return c;
	}

	@Override
	public int update(SQLiteDatabase db, Uri uri, ContentValues values,
			String whereClause, String[] whereArgs) {
		int row = db.update("citys", values, whereClause,
				whereArgs);
		return row;
	}
}
