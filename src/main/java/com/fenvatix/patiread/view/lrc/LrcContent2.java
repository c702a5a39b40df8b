/*
 * Holds one lyric line's text and start time together with per-character recitation results, and
 * derives display forms from that text. getStarLrcStr and getFormatLrcStr both measure the text
 * after format has stripped punctuation. similarity instead lines reciteList up with the
 * unstripped text, inserting entries marked correct wherever lrcStr has a character that is not a
 * letter, digit or Chinese ideograph.
 */
package com.fenvatix.patiread.view.lrc;

import com.fenvatix.patiread.data.ReciteResultData;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一句话的歌词
 */
public class LrcContent2 {

	private String lrcStr;			//歌词内容
	private int lrcTime;			//开始时间
	private boolean isLat = false;
	public float score;
	public String latStr;
	public List<ReciteResultData> reciteList;
	
	public String getLrcStr() {
		
		return lrcStr;
	}
	/**
	 * Mode 2 shows even-indexed lines in full and masks odd ones, mode 1 keeps only the first
	 * stripped character, and any other mode masks everything, one star per stripped character.
	 * Example: "你好，世界" strips to four characters, so mode 1 yields "你 ✦ ✦ ✦ ".
	 */
	public String getStarLrcStr(int mode , int index) {
		String str = "" ;
		if (mode == 2 && index % 2 == 0) {
			return getLrcStr();
		}
		// An empty stripped text gives num 0, so every loop is skipped, the result is "" and
		// substring is never reached.
		int num = format(getLrcStr()).length();
		if (mode == 2) {
			for (int i = 0; i < num; i++) {
				str += "✦ ";
			}
		}else if(mode == 1){
			for (int i = 0; i < num; i++) {
				if (i == 0) {
					str += format(getLrcStr()).substring(0, 1)+" ";
				}else {
					str += "✦ ";
				}
			}
		}else {
			for (int i = 0; i < num; i++) {
				str += "✦ ";
			}
		}
		return str;
	}
	
	
	public String getFormatLrcStr() {
		String str = format(lrcStr);
		return str;
	}
	
	public void setLrcStr(String lrcStr) {
		this.lrcStr = lrcStr;
	}
	public int getLrcTime() {
		return lrcTime;
	}
	public void setLrcTime(int lrcTime) {
		this.lrcTime = lrcTime;
	}
	
	   /**
     * 去掉字符串中的标点符号
     * @param str 需要去掉标点符号的字符串。
     * @return 不带标点符号的字符串
     */
    public String format(String str) {
        // One character class covering ASCII and full-width punctuation plus the space character;
        // 《 and 》 are removed by the separate replaceAll calls below.
        String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& *（）——+|{}【】‘；：”“’。，、？|-]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        
        return (m.replaceAll("").replaceAll("《", "").replaceAll("》", ""));
    }
    /**反转识别结果，并在标点符号的位置插入标记为正确的条目*/
    public void similarity(){
    	// The reverse has to come first because the insert positions i are read front to back
    	// along lrcStr. Example: "好，天" with the reversed list [好, 天] becomes [好, ，, 天].
    	Collections.reverse(reciteList);
    	int i=0;
    	while(i < lrcStr.length()){
    		String tempStr =lrcStr.substring(i,i+1);
    		if(!isLetterDigitOrChinese(tempStr)){
    			ReciteResultData data = new ReciteResultData();
    			data.str = tempStr;
    			data.iscorrect = true;
    			// An index equal to the list size still appends; the first punctuation position
    			// beyond that ends the whole pass.
    			if(i>reciteList.size()){
    				break;
    			}
    			reciteList.add(i, data);
    		}
    		i++;
    	}
    }
    
    /**
     * 判断字符串是否只由字母、数字或中文组成
     * @param str 字符串
     * @return 是否只由字母、数字或中文组成
     */
    public static boolean isLetterDigitOrChinese(String  str) {
    	// The + makes an empty string return false; similarity tests one character at a time.
    	String regex = "^[a-z0-9A-Z\u4e00-\u9fa5]+$";
        return str .matches(regex);
    }
	public void setLat(boolean isLat) {
		this.isLat = isLat;
	}
	public boolean isLat() {
		return isLat;
	}
}
