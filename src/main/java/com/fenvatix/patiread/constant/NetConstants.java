/*
 * Defines block codes that pick the rotating images shown on the login and password reset screens.
 */
package com.fenvatix.patiread.constant;

public class NetConstants {

    /**
     * 滚动图片块编号
     */
    public static String IMAGE_CODE_LOGIN = "login";// 登录页面
    public static String IMAGE_CODE_MODIFY_PASSWORD = "modifypwd";// 重置密码
}
