/*
 * Defines the subject list table: its name, columns, content URIs and MIME type, plus the SQL to
 * create and drop it. The URIs use the same authority as the city provider, which names
 * subjectListRange among its ranges.
 */
package com.fenvatix.patiread.db.sublist;

import android.net.Uri;

import com.fenvatix.patiread.db.base.DbBaseColumns;
import com.fenvatix.patiread.db.tools.CreatTableUtil;
import com.fenvatix.patiread.db.tools.SqlLanguageUtil;

public class subjectListDataUtils {
	public static final String TABLE_HOST = "com.fenvatix.patiread.city.db.provider";
	public final String TAG = "com.db.sublist." + subjectListDataUtils.class.getSimpleName();

	public static final String TABLE_RANGE_NAME = subjectListRange.class.getName();
	public static final String TABLE_NAME = "subjectlist";
	public static final String TABLE_NOTIFICATION = "subjectlist_page_notification";

	public interface subjectContent extends subjectColumns {
		public final static String DEFAULT_SORT_ORDER = "_id ASC";
		/**
		 * The path is the range class name, then the table name, e.g.
		 * .../com.fenvatix.patiread.db.sublist.subjectListRange/subjectlist.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ TABLE_HOST + "/" + TABLE_RANGE_NAME + "/" + TABLE_NAME);
		/**
		 * Built like CONTENT_URI, but it ends in the notification segment instead of the table
		 * name.
		 */
		public static final Uri NOTIFICATION_URI = Uri.parse("content://"
				+ TABLE_HOST + "/" + TABLE_RANGE_NAME + "/" + TABLE_NOTIFICATION);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
				+ TABLE_RANGE_NAME + "/" + TABLE_NAME;
	}

	public interface subjectColumns extends DbBaseColumns {
		public static final String id = "id";
		public static final String parent_id = "parent_id";
		public static final String name = "name";
	}

	public static final String getCreateTableSql() {
		// Yields: CREATE TABLE  IF NOT EXISTS subjectlist (_id INTEGER  PRIMARY KEY, id TEXT
		// UNIQUE ON CONFLICT REPLACE, parent_id TEXT, name TEXT );
		CreatTableUtil ctu = new CreatTableUtil(TABLE_NAME);
		ctu.begin();
		ctu.addString(subjectColumns.id);
		// Must come directly after the id column because it attaches to the last column written;
		// inserting an existing id then replaces that row.
		ctu.addUniqueKeyworld();
		ctu.addString(subjectColumns.parent_id);
		ctu.addString(subjectColumns.name);
		ctu.end();
		return ctu.toString();
	}

	public static final String getDropTableSql() {
		return SqlLanguageUtil.getDropTableSql(TABLE_NAME);
	}

}
