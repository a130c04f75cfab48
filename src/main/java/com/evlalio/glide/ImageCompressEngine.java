/*
 * Compresses images for the PictureSelector CompressFileEngine hook by passing the source URIs to
 * Luban, then reports each source key to the caller's listener. The listener receives the
 * compressed file's path, the key itself, or null. One shared instance is handed out by the
 * factory method.
 */
package com.evlalio.glide;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evlalio.until.Contants;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;

import java.io.File;
import java.util.ArrayList;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;

public class ImageCompressEngine implements CompressFileEngine {
    private static ImageCompressEngine instance;

    public static ImageCompressEngine createImageCompressEngine() {
        // Double-checked locking: the class lock is taken only while no instance exists, and the
        // inner null check stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (ImageCompressEngine.class) {
                if (instance == null) {
                    instance = new ImageCompressEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
        // Luban compresses only paths the filter accepts, so empty paths and GIFs (in any letter
        // case) are left alone, as are files under the 20 KB ignore threshold. Output goes to
        // Contants.getPath() and alpha is not kept.
        Luban.with(context)
                .load(source)
                .ignoreBy(20)
                .setFocusAlpha(false)
                .filter(path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")))
                .setTargetDir(Contants.getPath())
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        // Output names ignore the source path and are built only from the current
                        // time in milliseconds, as U_<millis>.jpg.
                        return "U_" + System.currentTimeMillis() + ".jpg";
                    }
                })
                .setCompressListener(new OnNewCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String key, File result) {
                        if (call != null) {
                            // A result whose path is empty or just the root counts as no output,
                            // so the original key is returned in place of a compressed path and
                            // the caller keeps the uncompressed source.
                            if (result!=null && !result.getAbsolutePath().isEmpty() &&!result.getAbsolutePath().equals("/")) {
                                call.onCallback(key, result.getAbsolutePath());
                            }else {
                                call.onCallback(key, key);
                            }
                        }
                    }

                    @Override
                    public void onError(String key, Throwable e) {
                        if (call != null) {
                            // A null path tells the caller this source failed to compress.
                            call.onCallback(key, null);
                        }
                    }
                }).launch();
    }
}
