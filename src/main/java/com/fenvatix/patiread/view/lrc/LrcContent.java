/*
 * Adds a one-way hint flag on top of LrcContent2; once tishi() sets it, nothing in this class
 * clears it.
 */
package com.fenvatix.patiread.view.lrc;

/**
 * 一句话的歌词（背诵用）：在 LrcContent2 之上加了“提示”状态
 */
public class LrcContent extends LrcContent2 {

	private boolean isThshi = false;	//本句是否用过提示

	/** 提示：显示本句原文，本句记为用过提示（计分时按零分算） */
	public void tishi() {
		isThshi = true;
		setLat(true);
	}

	public boolean isThshi() {
		return isThshi;
	}

	/** 整句都用星号遮住 */
	public String getStarLrcStr() {
		return getStarLrcStr(0, 0);
	}
}
