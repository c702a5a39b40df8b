/*
 * Turns a lyric file into a list of LrcContent2 entries, each holding its text and a start time in
 * milliseconds. readLRC finds the file by swapping ".mp3" for ".lrc" in the given path, keeps only
 * lines whose bracketed tag passes isTime, and converts that tag with time2Str. The list is
 * cleared at the start of every read and getLrcList hands out that same list, so callers see its
 * contents change on the next read.
 */
package com.fenvatix.patiread.view.lrc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 根据路径解析歌词，封装成链表
 */
public class LrcProcess2 {
	
	/**
	 * The entry being filled; it is replaced after each add so that no two list entries share one
	 * object.
	 */
	private LrcContent2 mLrcContent = new LrcContent2();
	private List<LrcContent2> lrcList = new ArrayList<LrcContent2>();
	
	/**
	  * 读取歌词
	 * @param path 歌词文件路径
	 * @return 出错时的提示信息，成功时为空字符串
	 */
	public String readLRC(String path){
		lrcList.clear();
		//定义一个StringBuilder对象，用来存放出错提示
		StringBuilder stringBuilder = new StringBuilder();
		// Example: "/x/song.mp3" opens "/x/song.lrc"; a path without ".mp3" is opened unchanged.
		File f=new File(path.replace(".mp3", ".lrc"));
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			InputStreamReader isr = new InputStreamReader(fis,"utf-8");
			BufferedReader br = new BufferedReader(isr);
			String s = "";
			//读取歌词文件的每行内容到s中，每行作为一个Lrc对象封装到链表中
			//s：[00:17.65]歌词内容
			while ((s = br.readLine())!=null) {
				//将[00:17.65]换成00:17.65@，然后再以@符号将字符串拆分为两个字符串，即时间00:17.65和歌词内容
				s = s.replaceFirst("\\[", "");
				s = s.replaceFirst("]", "@");
				String temp[] = s.split("@");
				
				// A bare "[]" line turns into "@", which splits to a zero-length array and is
				// skipped here.
				if (temp.length!=0) {
					// Tags such as "[ti:Name]" fail the time check and are skipped.
					if (isTime(temp[0])) {
						if (temp.length > 1) {
							mLrcContent.setLrcStr(temp[1]);
						}else {
							mLrcContent.setLrcStr("");
						}
						int startTime = time2Str(temp[0]);
						mLrcContent.setLrcTime(startTime);
						//存入封装好的Lrc对象（歌词内容，时间）到链表之中
						lrcList.add(mLrcContent);
						mLrcContent = new LrcContent2();
					}
				}
			}
			}
			catch (FileNotFoundException e) {
			e.printStackTrace();
			// On this path nothing has been added and the list stays empty; after an IOException
			// partway through the file, the entries already added remain in the list.
			stringBuilder.append("木有歌词文件，赶紧去下载！...");
		}
		catch(IOException e){
			e.printStackTrace();
			stringBuilder.append("木有读取到歌词哦！");
		}
		return stringBuilder.toString();
	}
	
	/**
	 * 判断字符串是否是时间格式
	 * @param str 需要编辑的字符串
	 * @return 是否是时间格式。
	 */
	public boolean isTime(String str){
		// The first field is 0–23 and the second 0–59, each one or two digits, followed by an
		// optional fraction of up to two digits, so "00:17.65" and "3:5" both match.
		String reg = "^(([0-1]?[0-9])|([2][0-3])):([0-5]?[0-9])(.([0-9]?[0-9]))?$";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(str);
		return m.matches();
	}
		
	/**
	 * 转换时间为毫秒值，方便比较  
	 * @param timer 需要编辑的字符串
	 * @return 整数。
	 */
	public int time2Str(String timer){
		String regexNums = timer.replace(":", ".");
		regexNums = regexNums.replace(".", "@");
		
		//regexNums：00@17@65
		String arrRegexNums[] = regexNums.split("@");
		//arrRegexNums[0]：00
		//arrRegexNums[1]：17
		//arrRegexNums[2]：65，可省略
		int strMin = Integer.parseInt(arrRegexNums[0]);
		int strSec = Integer.parseInt(arrRegexNums[1]);
		// The fraction is read as hundredths whether it has one digit or two: "01:02.5" gives
		// (1*60+2)*1000+5*10 = 62050, and a tag with no fraction adds 0. The largest accepted tag,
		// 23:59.99, gives 1439990, well within int range.
		int strMil = arrRegexNums.length > 2 ? Integer.parseInt(arrRegexNums[2]) : 0;
		
		//转化为毫秒：（分*60+秒）*1000+百分之一秒*10
		int time = (strMin*60+strSec)*1000+strMil*10;
		return time;
	}
	
	/**
	 * 提供外界一个获取歌词链表的方法
	 * @return 歌词链表
	 */
	public List<LrcContent2> getLrcList(){
		return lrcList;
	}
}
