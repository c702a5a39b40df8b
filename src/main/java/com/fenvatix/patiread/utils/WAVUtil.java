/*
 * Converts ints to and from four big-endian bytes and reverses byte arrays; callers combine these
 * to get the little-endian order of WAV header fields.
 */
package com.fenvatix.patiread.utils;

/**
 * Byte helpers for the length fields of a WAV header. WAV stores numbers little-endian, while
 * intToByteArray and byteArrayToInt work big-endian, so byteToByte (which reverses the bytes) goes
 * between the two.
 */
public class WAVUtil {

    /** 返回字节顺序颠倒的新数组 */
    public static byte[] byteToByte(byte[] bytes) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // E.g. {1, 2, 3, 4} becomes {4, 3, 2, 1}; the input array is left untouched.
            result[i] = bytes[bytes.length - 1 - i];
        }
        return result;
    }

    /** 高位在前的 4 个字节 */
    public static byte[] intToByteArray(int value) {
        // Unsigned shifts and byte casts keep eight bits per slot. 36 gives {0, 0, 0, 36}, which
        // byteToByte turns into {36, 0, 0, 0} for the file.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** intToByteArray 的逆运算 */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // The 0xff mask stops a negative byte from sign-extending over the higher bits. Only
            // the first four bytes are read, so a shorter array throws.
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }
}
