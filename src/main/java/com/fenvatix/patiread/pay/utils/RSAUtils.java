/*
 * Recovers plaintext that was encrypted with an RSA private key, using the matching public key
 * read from the asset pati_public_key.pem. decode loads that key through loadPublicKey,
 * Base64-decodes the input, cuts it into blocks with subBytes, decrypts each block with
 * decryptData and joins the UTF-8 text of the blocks. Any exception inside decode is caught and
 * becomes an empty string.
 */
package com.fenvatix.patiread.pay.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    public static final String TAG = RSAUtils.class.getName();

    public static String decode(Context context, String content) {
        try {
            AssetManager am = context.getResources().getAssets();
            InputStream is = am.open("pati_public_key.pem");
            PublicKey publicKey = loadPublicKey(is);

            byte[] payBytes = Base64.decode(content, Base64.DEFAULT);

            StringBuilder buffer = new StringBuilder();
            // With PKCS#1 RSA each ciphertext block is as long as the key modulus, so a 256-byte
            // block matches a 2048-bit key.
            int blockLen = 128 * 2;
            int decodeCycle;
            // Rounds up: 512 bytes gives 2 cycles, while 600 bytes gives 3, the last covering the
            // 88 leftover bytes.
            if (payBytes.length % blockLen == 0) {
                decodeCycle = payBytes.length / blockLen;
            } else {
                decodeCycle = payBytes.length / blockLen + 1;
            }

            for (int i = 0; i < decodeCycle; i++) {
                byte[] subBytes;
                String mBytes = "";
                // All blocks but the last are full length; the last takes whatever remains, so the
                // copy stays inside the array.
                if (i < decodeCycle - 1) {
                    subBytes = subBytes(payBytes, i * blockLen, blockLen);
                    byte[] decryBytes = decryptData(subBytes, publicKey);
                    // A block that fails to decrypt returns null, adds an empty string, and
                    // decoding continues with the next block.
                    if (decryBytes != null && decryBytes.length > 0) {
                        mBytes = new String(decryBytes, "UTF-8");
                    }
                } else {
                    subBytes = subBytes(payBytes, i * blockLen, payBytes.length - i * blockLen);
                    byte[] decryBytes = decryptData(subBytes, publicKey);
                    if (decryBytes != null && decryBytes.length > 0) {
                        mBytes = new String(decryBytes, "UTF-8");
                    }
                }
                buffer.append(mBytes);
            }

            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 通过公钥证书获得公钥
     *
     * @param input 公钥证书输入流
     * @return 公钥
     * @throws Exception
     */
    private static PublicKey loadPublicKey(InputStream input) throws Exception {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(input));
            String line;
            StringBuilder keyBuilder = new StringBuilder();
            // Lines starting with '-' are the PEM BEGIN/END markers and are skipped. An empty line
            // makes charAt(0) throw StringIndexOutOfBoundsException, which none of the catches
            // below handle.
            while ((line = br.readLine()) != null) {
                if (line.charAt(0) != '-') {
                    keyBuilder.append(line);
                    keyBuilder.append('\r');
                }
            }

            // The decoded body must be a DER SubjectPublicKeyInfo, the format X509EncodedKeySpec
            // expects.
            byte[] buffer = Base64.decode(keyBuilder.toString().getBytes(), Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            return keyFactory.generatePublic(keySpec);
        } catch (IOException e) {
            // Each checked failure is printed and rethrown as a plain Exception with a short
            // message, which decode then catches.
            e.printStackTrace();
            throw new Exception("公钥数据流读取错误");
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new Exception("公钥输入流为空");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            throw new Exception("公钥非法");
        }
    }

    /**
     * 公钥解密
     */
    @Deprecated
    private static byte[] decryptData(byte[] source, PublicKey publicKey) {
        try {
            // With PKCS#1 padding a 256-byte block yields at most 245 bytes of plaintext.
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            return cipher.doFinal(source);
        } catch (Exception e) {
            // The error is printed and swallowed, so the method falls through to return null for
            // this block.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 截取字节数组
     */
    private static byte[] subBytes(byte[] source, int range, int bLen) {
        // range is the start offset. If the start plus the length goes past the array, arraycopy
        // throws, and decode's catch turns that into an empty result.
        byte[] buffer = new byte[bLen];
        System.arraycopy(source, range, buffer, 0, buffer.length);
        return buffer;
    }

    /**
     * 解密
     */
    public static byte[] decryptByPublicKey(byte[] base64EncodedData, byte[] publicKey) throws Exception {
        // Unlike decode, this takes DER key bytes directly, passes the data to the cipher as given
        // without Base64 decoding, and uses a single doFinal. The input must therefore be one
        // block, and exceptions reach the caller.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        return cipher.doFinal(base64EncodedData);
    }
}
