/*
 * Holds shared app-wide constants: the app name, an image count limit and a preference key.
 */
package com.fenvatix.patiread.utils;

public class CustomConstants {
    public static final String APPLICATION_NAME = "myApp"; //你的应用名称
    public static final int MAX_IMAGE_SIZE = 6;
    public static final String PREF_TEMP_IMAGES = "pref_temp_images";

}
