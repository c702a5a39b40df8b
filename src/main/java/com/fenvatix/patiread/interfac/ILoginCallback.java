package com.fenvatix.patiread.interfac;

/**
 * 登录回调。
 */
public interface ILoginCallback {
}
