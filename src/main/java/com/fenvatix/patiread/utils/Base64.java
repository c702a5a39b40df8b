/*
 * Thin wrapper over Android's Base64 decoder with its DEFAULT flags.
 */
package com.fenvatix.patiread.utils;

/**
 * Decodes the base64 text of an image captcha.
 */
public class Base64 {

    public static byte[] base64Decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
