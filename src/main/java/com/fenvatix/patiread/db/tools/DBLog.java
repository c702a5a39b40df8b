/*
 * Logging helpers for the database code; exception messages go to MyLog.v under the tag exception.
 */
package com.fenvatix.patiread.db.tools;

import com.fenvatix.patiread.utils.MyLog;

public class DBLog {

	private static final String process_debug_tag = "process";
	private static final String exception_debug_tag = "exception";

	public static void logProcess(String v) {
	}

	public static void logException(String v) {
		MyLog.v(exception_debug_tag, v);
	}
}
