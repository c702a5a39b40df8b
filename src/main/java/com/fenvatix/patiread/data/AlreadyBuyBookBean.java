package com.fenvatix.patiread.data;

/**
 * 已经购买书籍实体类
 */
public class AlreadyBuyBookBean {


}
