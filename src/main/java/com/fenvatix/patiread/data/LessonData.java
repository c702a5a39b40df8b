/*
 * Serializable, so instances can be carried in Intent extras or Bundles.
 */
package com.fenvatix.patiread.data;

import java.io.Serializable;

/**
 * 教材结构中的一项（教材、书册或课文）
 */
public class LessonData implements Serializable {
	public String id;
	public String name;
}
