/*
 * Computes MD5 digests as hexadecimal text, over a whole file's bytes or over a string's bytes.
 * The file variant gives lowercase 32-digit text and returns an empty string if opening, mapping
 * or hashing fails. The string variant gives uppercase text and returns null on failure.
 */
package cn.weldalia.www.diffupdate.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class MD5Util {
    //获取文件的MD5
    public static String getMd5ByFile(File file) {
        String value = "";
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            //使用内存映射的方式读取
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            //创建加密实例，如果有需要可以使用SHA1
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // 读取
            md5.update(byteBuffer);
            // Signum 1 keeps the digest positive, so the hex text never has a minus sign. Padded
            // to 32 digits, as the server writes an MD5 with its leading zeros.
            BigInteger bi = new BigInteger(1, md5.digest());
            value = String.format("%032x", bi);
        } catch (Exception e) {
            // ignore
        } finally {
            // Closing in finally releases the file whether mapping and hashing succeeded or threw
            // part way through.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    //MD5加密字符串  另一种方式 获取加密部分
    public static String getMd5ByString(String string) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] btInput = string.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(btInput);
            byte[] temp = md.digest();
            int j = temp.length;
            char str[] = new char[j * 2];
            int k = 0;
            // Each digest byte becomes two characters, high nibble first; the 0xf masks drop the
            // sign bits that widening a byte to int brings in, so byte 0xA5, negative in Java,
            // still gives "A" then "5".
            for (byte byte0 : temp) {
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }
}
