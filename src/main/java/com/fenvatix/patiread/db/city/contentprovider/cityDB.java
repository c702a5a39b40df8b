/*
 * Holds the provider authority, database file name and schema version; cityDao passes AUTHORITY to
 * applyBatch when it inserts rows.
 */
package com.fenvatix.patiread.db.city.contentprovider;

import com.fenvatix.patiread.db.base.DbBaseDB;

public class cityDB implements DbBaseDB {
	/** TAG */
	public final String TAG = cityDB.class.getName();
	public static final String AUTHORITY = "com.fenvatix.patiread.city.db.provider";
	public static final String DATABASE_NAME = "city.db";
	public static final int DATABASE_VERSION = 1;

}
