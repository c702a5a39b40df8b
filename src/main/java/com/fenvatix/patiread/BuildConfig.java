package com.fenvatix.patiread;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
public static final boolean DEBUG = false;
public static final String APPLICATION_ID = "com.fenvatix.patiread";
public static final String BUILD_TYPE = "release";
public static final String FLAVOR = "kjs_01_033";
public static final int VERSION_CODE = 20203;
public static final String VERSION_NAME = "2.2.3";
public static final boolean LOG_DEBUG = false;
}
