/*
 * Hashes the text with the platform MessageDigest and writes the 16-byte digest as hex; if hashing
 * fails it returns an empty string instead.
 */
package com.fenvatix.patiread.utils;

import java.security.MessageDigest;

/**
 * MD5 of a string's UTF-8 bytes as 32 lower-case hex digits, used to sign requests.
 */
public class Md5 {

    public static String toMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0–255, e.g. -1 becomes 255 and prints "ff".
                // %02x pads small values, so 10 prints "0a" and every byte gives exactly two
                // digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
