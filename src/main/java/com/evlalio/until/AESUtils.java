/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding, using a fixed key and IV agreed with
 * the peer, and returns Base64 text with every '+' written as %2B; decrypt reverses only the
 * cipher step and expects plain Base64.
 */
package com.evlalio.until;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密工具类
 */
public class AESUtils {
    private static final String AES = "AES";//加密算法
    /**
     * getBytes() uses the platform default charset, and AES needs the result to be 16, 24 or 32
     * bytes or cipher init throws.
     */
    private static final String CRYPT_KEY = "YOUR_16BYTE_KEY_"; //KEY (与对端约定的16位的KEY)
    /**
     * CBC needs exactly 16 IV bytes, and this same IV is used for every message in both
     * directions.
     */
    private static final String IV_STRING = "1234567812345678"; //偏移量 (与对端约定的16位的偏移量)

    /**
     * android 对应的加密
     * @param value :待加密的字符串
     * @return 加密后的字符串
     */
    public static String encrypt(String value) {
        byte[] rawKey = new byte[0];
        try {
            byte[] dataBytes = value.getBytes("UTF-8");

            byte[] raw = CRYPT_KEY.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);
            byte[] iv = IV_STRING.getBytes();
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            //加密模式 ，填充模式set
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);

            rawKey = cipher.doFinal(dataBytes);

        } catch (Exception e) {
            // Any failure, including a null value, is only printed, and rawKey keeps its empty
            // initial array.
            e.printStackTrace();
        }
        //这里使用Base64加密，为防止其中有+号被过滤，提前替换为%2B
        return Base64.encodeToString(rawKey, Base64.NO_WRAP).replaceAll("\\+", "%2B");
    }

    /**
     * android 对应的解密
     * @param value :待解密字符串
     * @return 解密后的字符串
     */
    public static String decrypt(String value) {
        // A %2B left by encrypt is not turned back into '+' here; bad Base64, a wrong key or bad
        // padding all end in the null return.
        try {
            //先用base64解密
            byte[] decode = Base64.decode(value, Base64.NO_WRAP);
            //将数据解密
            byte[] raw = CRYPT_KEY.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);
            byte[] iv = IV_STRING.getBytes();
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            //加密模式 ，填充模式set
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);

            byte[] originalData = cipher.doFinal(decode);
            return new String(originalData, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
