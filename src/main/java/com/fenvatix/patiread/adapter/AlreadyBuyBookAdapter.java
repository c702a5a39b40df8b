package com.fenvatix.patiread.adapter;

/**
 * 已购书籍
 */
public class AlreadyBuyBookAdapter {
}
