package com.fenvatix.patiread.xml;

/**
 * 音节评测结果，Word.sylls 的元素类型。
 */
public class Syll {
}
