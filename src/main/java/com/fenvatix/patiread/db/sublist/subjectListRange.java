/*
 * Handles the subjectlist table for the provider. Every operation runs the matching SQLiteDatabase
 * call on subjectListDataUtils.TABLE_NAME, and creation, dropping and the content type also come
 * from subjectListDataUtils.
 */
package com.fenvatix.patiread.db.sublist;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.fenvatix.patiread.db.base.RangeProviderImp;

public class subjectListRange implements RangeProviderImp {
	public final String TAG = "com.db.sublist.subjectListRange";

	@Override
	public void onCreate(SQLiteDatabase db, Uri uri) {
		db.execSQL(subjectListDataUtils.getCreateTableSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table without recreating it, so stored subjects are lost on upgrade.
		db.execSQL(subjectListDataUtils.getDropTableSql());
	}

	@Override
	public String getType() {
		return subjectListDataUtils.subjectContent.CONTENT_TYPE;
	}

	@Override
	public long insert(SQLiteDatabase db, Uri uri, ContentValues values) {
		// The id column is unique with replace on conflict, so an insert with an existing id
		// deletes the old row and yields a new row id; -1 means failure.
		long row = db.insert(subjectListDataUtils.TABLE_NAME, null, values);
		return row;
	}

	@Override
	public int delete(SQLiteDatabase db, Uri uri, String whereClause,
                      String[] whereArgs) {
		int row = db
				.delete(subjectListDataUtils.TABLE_NAME, whereClause, whereArgs);
		return row;
	}

	@Override
	public Cursor query(SQLiteDatabase db, Uri uri, String[] projection,
			String whereClause, String[] whereArgs, String sortOrder) {
		Cursor c = db.query(subjectListDataUtils.TABLE_NAME, null, whereClause,
				whereArgs, null, null, sortOrder);
		return c;
	}

	@Override
	public int update(SQLiteDatabase db, Uri uri, ContentValues values,
			String whereClause, String[] whereArgs) {
		int row = db.update(subjectListDataUtils.TABLE_NAME, values, whereClause,
				whereArgs);
		return row;
	}
}
