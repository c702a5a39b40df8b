/*
 * Builds the SQL text that drops a named table if present.
 */
package com.fenvatix.patiread.db.tools;

public class SqlLanguageUtil {
	public static String getDropTableSql(String tableName) {
		return "DROP TABLE IF EXISTS " + tableName;
	}
}
