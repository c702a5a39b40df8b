/*
 * Holds one speech evaluation's overall fields as plain public fields, with per-sentence detail in
 * sentences and nothing checked or parsed here.
 */
package com.fenvatix.patiread.xml;

import java.util.ArrayList;

/**
 * 评测结果基类
 */
public class Result {
	public String category; // 评测题型，如 read_sentence
	public String language; // cn 或 en
	public String content; // 评测内容
	public int time_len; // 朗读时长
	public float total_score; // 总分
	public boolean is_rejected; // 是否检测到乱读
	public String except_info; // 乱读时的异常信息
	public ArrayList<Sentence> sentences; // 句子详情
}
