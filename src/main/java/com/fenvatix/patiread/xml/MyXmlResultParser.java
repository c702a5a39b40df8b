/*
 * Pulls four sub-scores from the attributes of read_chapter elements in an evaluation XML string
 * and sums them into total_score. parse walks every pull-parser event, and getFloat converts each
 * attribute to a quarter of its value rounded to two decimals.
 */
package com.fenvatix.patiread.xml;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析评测接口返回的xml格式的结果
 */
public class MyXmlResultParser {
	public float fluency_score; // 流畅度得分
	public float tone_score; // 声调得分
	public float integrity_score; // 完整度得分
	public float phone_score; // 发音得分
	public float total_score;

	public void parse(String xmlData) {
		if (TextUtils.isEmpty(xmlData))
			return;

		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(new ByteArrayInputStream(xmlData.getBytes()), "utf-8");

			int eventType = parser.getEventType();

			while (true) {
				if (XmlPullParser.END_DOCUMENT == eventType)
					break;

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("read_chapter".equals(parser.getName())) {
						float temp = getFloat(parser, "fluency_score");
						// A missing attribute or a zero value keeps the score from an earlier
						// read_chapter element, so later elements overwrite only the scores they
						// carry.
						if (temp != 0) fluency_score = temp;

						temp = getFloat(parser, "tone_score");
						if (temp != 0) tone_score = temp;

						temp = getFloat(parser, "integrity_score");
						if (temp != 0) integrity_score = temp;

						temp = getFloat(parser, "phone_score");
						if (temp != 0) phone_score = temp;

						total_score = fluency_score + tone_score + integrity_score + phone_score;
					}
					break;
				}

				eventType = parser.next();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 获取float类型的属性值(除以4后保留两位小数)
	 */
	private float getFloat(XmlPullParser pullParser, String point_name) {
		String str = pullParser.getAttributeValue(null, point_name);

		if (null == str)
			return 0;

		float value = Float.parseFloat(str);

		// Example: "87.5" becomes 21.875, then Math.round(2187.5) gives 2188, so the result is
		// 21.88.
		value = value / 4;

		// 四舍五入保留两位小数
		value = Math.round(value * 100) / 100.0F;

		return value;
	}
}
