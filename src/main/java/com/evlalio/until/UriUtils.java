/*
 * Turns a Uri into a readable local file path. getRealPathFromUri returns file paths as given;
 * otherwise it asks getDocumentPath or getDataColumn for the provider's _data column and accepts
 * the result only if that file can be read. Failing that, copyToCache streams the Uri's content
 * into a "uri" folder under the app cache, named by queryDisplayName, and returns the copy's path.
 * Each query helper swallows its own exceptions, closes its cursor and returns null, so the next
 * fallback runs.
 */
package com.evlalio.until;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uri 转本地文件路径
 */
public class UriUtils {

    /**
     * file:// 直接取路径；content:// 与文档 Uri 查询 _data；查不到时复制到应用缓存目录后返回副本路径。
     * 无法得到时返回 null。
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        try {
            // Document Uris are checked first because they also use the content scheme; any other
            // scheme leaves path null and goes straight to the copy attempt.
            if (DocumentsContract.isDocumentUri(context, uri)) {
                path = getDocumentPath(context, uri);
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                path = getDataColumn(context, uri, null, null);
            }
        } catch (Exception e) {
            path = null;
        }
        // A stored _data path may name a file the app cannot read, so it is returned only after
        // canRead succeeds; otherwise the content is copied.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String getDocumentPath(Context context, Uri uri) {
        String authority = uri.getAuthority();
        String docId = DocumentsContract.getDocumentId(uri);
        if ("com.android.externalstorage.documents".equals(authority)) {
            String[] split = docId.split(":");
            // A document id like "primary:DCIM/a.jpg" gives the external storage directory plus
            // "/DCIM/a.jpg"; other volumes fall through to null.
            if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            // An id such as "raw:/storage/x.pdf" already holds the path after its four-character
            // prefix.
            if (docId.startsWith("raw:")) {
                return docId.substring(4);
            }
            try {
                // A numeric id such as "57" is appended to the public downloads Uri and looked up
                // there; a non-numeric id makes parseLong throw, and the method returns null.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            String[] split = docId.split(":");
            if (split.length < 2) {
                return null;
            }
            Uri contentUri = null;
            // An id such as "image:42" selects the images table and queries the row with _id 42;
            // types other than image, video and audio return null.
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            if (contentUri == null) {
                return null;
            }
            return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Only the _data column is projected and only the first row is read; a missing column,
            // an empty cursor or an exception yields null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String queryDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = queryDisplayName(context, uri);
        if (TextUtils.isEmpty(name)) {
            // Without a display name, the copy is named "U_" plus the current time in
            // milliseconds.
            name = "U_" + System.currentTimeMillis();
        }
        File dir = new File(context.getCacheDir(), "uri");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // getName keeps only the last segment of the name, so the copy lands directly in the uri
        // folder; a later Uri with the same name overwrites the earlier copy.
        File out = new File(dir, new File(name).getName());
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // When openInputStream returns null, no output file is created and null is returned.
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            try {
                if (os != null) os.close();
            } catch (Exception ignored) {
            }
        }
    }
}
