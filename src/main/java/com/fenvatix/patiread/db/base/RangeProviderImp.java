/*
 * Contract for a per-table handler that DbBaseProvider loads by class name and calls with the
 * shared database. onCreate runs before each insert, delete, query and update with the same
 * database and URI. onUpgrade runs only for classes listed by OnUpgradeHelp.
 */
package com.fenvatix.patiread.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public interface RangeProviderImp
{
    public abstract void onCreate(SQLiteDatabase db, Uri url);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract String getType();

    /* 最重要的 */
    public abstract long insert(SQLiteDatabase db, Uri url, ContentValues values);

    public abstract int delete(SQLiteDatabase db, Uri url, String where, String[] whereArgs);

    public abstract Cursor query(SQLiteDatabase db, Uri url, String[] projection, String selection,
            String[] selectionArgs, String sortOrder);

    public abstract int update(SQLiteDatabase db, Uri url, ContentValues values, String where,
            String[] wherArgs);

}
