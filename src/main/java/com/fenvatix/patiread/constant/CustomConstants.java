/*
 * Holds app-wide constant values: an application name, a preference key for draft topic images,
 * and a cap on the number of images.
 */
package com.fenvatix.patiread.constant;

public class CustomConstants {
    public static final String APPLICATION_NAME = "myApp";

    // ==============发表话题=稿存偏好
    public static final String PREF_TEMP_IMAGES = "pref_temp_images";

    // 最大图片数量
    public static final int MAX_IMAGE_SIZE = 6;
}
