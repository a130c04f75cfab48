/*
 * Logs to logcat and, for writeLog and writeNavLog, also appends a timestamped line to a daily
 * file per prefix in Contants.getRootDir(). File writes and exportZipFromFiles share one lock, so
 * a zip never reads a file while a line is being appended, and logging threads wait while a zip
 * runs. Setting isDebug to false stops file writes while logcat output continues; i and logi never
 * touch files.
 */
package com.evlalio.until.log;

import android.util.Log;

import com.evlalio.until.Contants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 日志工具：每天一个文件，放在 Contants.getRootDir() 下，文件名以 _yyyyMMdd.txt 结尾
 * （Utils.deleteLogFile 按这个格式清理，SystemSetActivity 打包上传所有 .txt）。
 * isDebug 为 false 时不写文件（打包上传日志期间）。不依赖 SharedUtils。
 */
public class YLog {

    private static final String TAG = "YLog";
    /** 普通日志文件前缀 */
    private static final String LOG_PREFIX = "log_";
    /** 导航日志文件前缀 */
    private static final String NAV_LOG_PREFIX = "nav_";

    /** false 时暂停写日志文件 */
    public static boolean isDebug = true;

    private static final Object LOCK = new Object();

    public static void writeLog(String msg) {
        // String.valueOf turns a null message into "null" for Log.i; the file line shows "null" as
        // well.
        Log.i(TAG, String.valueOf(msg));
        write(LOG_PREFIX, msg);
    }

    public static void writeNavLog(String msg) {
        Log.i(TAG, "nav: " + msg);
        write(NAV_LOG_PREFIX, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logi(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    private static void write(String prefix, String msg) {
        // The flag is read outside the lock, so a write already past this check still completes
        // after isDebug is cleared.
        if (!isDebug) {
            return;
        }
        synchronized (LOCK) {
            Writer writer = null;
            try {
                Date now = new Date();
                // Each file name is the prefix plus the day; for example, "log_" gives
                // log_yyyyMMdd.txt for the current day, so each prefix starts a new file when the
                // local date changes.
                String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now);
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(now);
                File dir = new File(Contants.getRootDir());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, prefix + day + ".txt");
                // The stream opens in append mode and is closed after each line, so every call
                // reopens the file and no handle stays open between calls.
                writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
                writer.write(time + " [" + Thread.currentThread().getName() + "] " + msg + "\n");
            } catch (Throwable e) {
                Log.w(TAG, "write log failed: " + e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * 把文件打包成 zip
     * @return 成功返回 true
     */
    public static boolean exportZipFromFiles(List<File> files, File zipFile) {
        if (files == null || zipFile == null) {
            return false;
        }
        synchronized (LOCK) {
            ZipOutputStream zos = null;
            try {
                File parent = zipFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                zos = new ZipOutputStream(new FileOutputStream(zipFile));
                byte[] buffer = new byte[8192];
                for (File file : files) {
                    // Null entries, missing files and directories are skipped rather than failing
                    // the whole zip.
                    if (file == null || !file.isFile()) {
                        continue;
                    }
                    // Entries are stored flat under the bare file name, without their folders.
                    zos.putNextEntry(new ZipEntry(file.getName()));
                    BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
                    try {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            zos.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    zos.closeEntry();
                }
                // finish writes the zip's central directory before success is reported; any
                // exception along the way returns false instead.
                zos.finish();
                return true;
            } catch (Exception e) {
                Log.w(TAG, "zip failed: " + e);
                return false;
            } finally {
                if (zos != null) {
                    try {
                        zos.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }
}
