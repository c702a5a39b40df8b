/*
 * Builds a CREATE TABLE statement step by step in a buffer. begin writes the header and an _id
 * integer primary key, each add call appends a column, and end closes the list; toString then
 * returns the text.
 */
package com.fenvatix.patiread.db.tools;

public class CreatTableUtil {
	private String tableName;
	private StringBuffer sb;
	/**
	 * begin sets this because _id is already written, so every added column is preceded by a
	 * comma.
	 */
	private boolean isnotFirst;

	public CreatTableUtil(String tableName) {
		this.tableName = tableName;
		sb = new StringBuffer();
	}

	public void begin() {
		sb.append("CREATE TABLE  IF NOT EXISTS " + tableName + " (");
		sb.append("_id" + " INTEGER " + " PRIMARY KEY");
		isnotFirst = true;
	}

	public void end() {
		sb.append(" );");
	}

	public void addString(String key) {
		if (isnotFirst) {
			sb.append(",");
		}
		isnotFirst = true;
		sb.append(" ");
		sb.append(key);
		sb.append(" TEXT");
	}

	public void addLong(String key) {
		if (isnotFirst) {
			sb.append(",");
		}
		isnotFirst = true;
		sb.append(" ");
		sb.append(key);
		// SQLite gives this declared type NUMERIC affinity, since it does not contain INT.
		sb.append(" Long");
	}

	public void addInteger(String key) {
		if (isnotFirst) {
			sb.append(",");
		}
		isnotFirst = true;
		sb.append(" ");
		sb.append(key);
		sb.append(" INTEGER");
	}

	public void addByteArray(String key) {
		if (isnotFirst) {
			sb.append(",");
		}
		isnotFirst = true;
		sb.append(" ");
		sb.append(key);
		sb.append(" BLOB");
	}

	public void addUniqueKeyworld() {
		sb.append(" UNIQUE ON CONFLICT REPLACE");
	}

	@Override
	public String toString() {
		if (sb == null) {
			return super.toString();
		} else {
			return sb.toString();
		}
	}
}
