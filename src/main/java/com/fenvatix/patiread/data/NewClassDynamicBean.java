package com.fenvatix.patiread.data;

/**
 * 班级动态列表的一页（Gson 解析）。
 */
public class NewClassDynamicBean extends NewPaTiLoopBean {
}
