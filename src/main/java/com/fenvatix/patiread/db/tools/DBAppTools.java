/*
 * Turns a page size and page number into a cursor start position, using defaults for nonpositive
 * input.
 */
package com.fenvatix.patiread.db.tools;

public class DBAppTools {
	private static final int DefaultPageSize = 20;
	private static final int DefaultPageNum = 1;

	public static int getCousorPosition(int pageSize, int pageNum, int count) {
		int ps = getPageSize(pageSize);
		int realPageNum = getPageNum(pageNum);
		// E.g. size 0, page 3: 20 × 2 = 40, returned if count exceeds 40, otherwise -1.
		int pos = ps * (realPageNum - 1);
		if (pos < count) {
			return pos;
		} else {
			return -1;
		}
	}

	public static int getPageNum(int pageNum) {
		if (pageNum > 0) {
			return pageNum;
		} else {
			return DefaultPageNum;
		}
	}

	public static int getPageSize(int pageSize) {
		if (pageSize > 0) {
			return pageSize;
		} else {
			return DefaultPageSize;
		}
	}
}
