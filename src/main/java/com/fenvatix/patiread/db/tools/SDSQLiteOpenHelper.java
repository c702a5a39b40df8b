/*
 * Opens a SQLite database at a path made of a directory supplied by the subclass plus the given
 * file name. When the stored schema version differs from the one passed to the constructor, it
 * runs the subclass's onCreate or onUpgrade inside one transaction. One open database is cached in
 * mDatabase and shared by both getters until close releases it. getReadableDatabase tries the
 * writable path first and falls back to read-only, and mIsInitializing guards both getters against
 * re-entry from inside onCreate or onUpgrade.
 */
package com.fenvatix.patiread.db.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * 与 SQLiteOpenHelper 用法相同，但数据库文件放在 getSDCardDatabaseDirPath() 给出的目录
 * （SD 卡或缓存目录）下，路径为 目录 + name。目录字符串须以分隔符结尾。
 */
public abstract class SDSQLiteOpenHelper {
	private final String mName;
	private final CursorFactory mFactory;
	private final int mNewVersion;

	private SQLiteDatabase mDatabase;
	/** 正在打开/创建/升级数据库 */
	public boolean mIsInitializing = false;

	public SDSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
		// Version 0 marks a fresh file, so the target version must be at least 1.
		if (version < 1) {
			throw new IllegalArgumentException("Version must be >= 1, was " + version);
		}
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	/** 数据库所在目录，以分隔符结尾 */
	public abstract String getSDCardDatabaseDirPath();

	/** 新建数据库（版本为 0）时调用 */
	public abstract void onCreate(SQLiteDatabase db);

	/** 已有数据库的版本与构造时给出的版本不同时调用 */
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	private String getDatabasePath() {
		return getSDCardDatabaseDirPath() + mName;
	}

	/**
	 * 打开（必要时创建）可写的数据库，并按版本号调用 onCreate / onUpgrade。
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
			return mDatabase;
		}
		// Reached when onCreate or onUpgrade calls back into a getter on the same thread, since
		// synchronized methods are reentrant.
		if (mIsInitializing) {
			throw new IllegalStateException("getWritableDatabase called recursively");
		}
		SQLiteDatabase db = null;
		mIsInitializing = true;
		try {
			// Creates the directory first, because opening the database creates the file but not
			// missing parent folders.
			new File(getSDCardDatabaseDirPath()).mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(), mFactory);
			int version = db.getVersion();
			// Any difference triggers onUpgrade, including a stored version above the target:
			// stored 3 with target 2 calls onUpgrade(db, 3, 2).
			if (version != mNewVersion) {
				// If onCreate or onUpgrade throws, the transaction rolls back and the version
				// stays unchanged, so the next call tries again.
				db.beginTransaction();
				try {
					if (version == 0) {
						onCreate(db);
					} else {
						onUpgrade(db, version, mNewVersion);
					}
					db.setVersion(mNewVersion);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			// Replaces a read-only database that getReadableDatabase may have cached.
			if (mDatabase != null && mDatabase.isOpen()) {
				mDatabase.close();
			}
			mDatabase = db;
			return db;
		} finally {
			mIsInitializing = false;
			// On failure, db was never stored in mDatabase, so it is closed here.
			if (db != null && db != mDatabase) {
				db.close();
			}
		}
	}

	/**
	 * 优先返回可写的数据库；无法写入时以只读方式打开，版本不符则抛 SQLiteException。
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Returns any open database, even a read-only one.
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		if (mIsInitializing) {
			throw new IllegalStateException("getReadableDatabase called recursively");
		}
		try {
			return getWritableDatabase();
		} catch (SQLiteException e) {
			// 无法写入，下面以只读方式打开
		}
		mIsInitializing = true;
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(getDatabasePath(), mFactory, SQLiteDatabase.OPEN_READONLY);
			int version = db.getVersion();
			// A read-only file cannot run onCreate or onUpgrade, so a version mismatch is an
			// error.
			if (version != mNewVersion) {
				db.close();
				throw new SQLiteException("Can't upgrade read-only database from version "
						+ version + " to " + mNewVersion + ": " + getDatabasePath());
			}
			mDatabase = db;
			return db;
		} finally {
			mIsInitializing = false;
		}
	}

	public synchronized void close() {
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
		mDatabase = null;
	}
}
