/*
 * Rejects a null or non-regular file with a FileNotFoundException carrying its text ("null" for
 * null), then returns the hash that MD5Util computes for the file.
 */
package com.evlalio.until;

import cn.weldalia.www.diffupdate.utils.MD5Util;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 文件 MD5（小写十六进制），由 MD5Util 计算
 */
public class MD5Utils {

    public static String getMd5ByFile(File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        return MD5Util.getMd5ByFile(file);
    }
}
