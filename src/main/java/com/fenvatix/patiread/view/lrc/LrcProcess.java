/*
 * Lets LrcProcess2 parse the file, then copies each of its lines into an LrcContent, so callers
 * get the type that supports hints.
 */
package com.fenvatix.patiread.view.lrc;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据路径解析歌词，封装成 LrcContent 链表（解析由 LrcProcess2 完成）
 */
public class LrcProcess {

	private List<LrcContent> lrcList = new ArrayList<LrcContent>();

	/**
	 * 读取歌词
	 * @param path 歌词文件路径
	 * @return 出错时的提示信息，成功时为空字符串
	 */
	public String readLRC(String path) {
		LrcProcess2 process = new LrcProcess2();
		String msg = process.readLRC(path);
		// Cleared before copying, so each read replaces the previous lines, whether or not an
		// error message came back.
		lrcList.clear();
		for (LrcContent2 line : process.getLrcList()) {
			LrcContent content = new LrcContent();
			// Only text and time are copied, so each new line starts with its hint flag off.
			content.setLrcStr(line.getLrcStr());
			content.setLrcTime(line.getLrcTime());
			lrcList.add(content);
		}
		return msg;
	}

	/**
	 * 提供外界一个获取歌词链表的方法
	 * @return 歌词链表
	 */
	public List<LrcContent> getLrcList() {
		// Returns the same list object every time, so a later readLRC changes what earlier callers
		// hold.
		return lrcList;
	}
}
