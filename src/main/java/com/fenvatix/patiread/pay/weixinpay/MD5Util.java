/*
 * Hex-encodes the MD5 digest of a string in the given charset. Any failure, such as an unknown
 * charset name, returns null.
 */
package com.fenvatix.patiread.pay.weixinpay;

import java.security.MessageDigest;

/**
 * MD5 摘要，结果为 32 位小写十六进制字符串。
 */
public class MD5Util {

    /**
     * @param origin      原文
     * @param charsetname 编码，为空时用平台默认编码
     */
    public static String MD5Encode(String origin, String charsetname) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = (charsetname == null || charsetname.length() == 0)
                    ? origin.getBytes() : origin.getBytes(charsetname);
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(bytes)) {
                // Masking with 0xff keeps negative bytes from printing as ffffff... %02x pads each
                // byte to two digits, giving 32 characters for 16 bytes.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
