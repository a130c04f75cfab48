/*
 * Single entry point that picks the Glide model from the form of url and uses errorResId as both
 * the placeholder and the error image.
 */
package com.evlalio.glide;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * 用 Glide 显示图片：本地路径或网络地址；为空或加载失败时显示 errorResId
 */
public class GlideLoadUtil {

    public static void setImage2Glide(String url, int errorResId, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // Clearing first cancels any earlier request for this view, so that request cannot
            // later overwrite the error image.
            Glide.with(imageView.getContext()).clear(imageView);
            imageView.setImageResource(errorResId);
            return;
        }
        Object model = url;
        // Only http, https, content and file URIs stay strings; anything else, such as
        // /sdcard/a.jpg, is loaded as a File path.
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("content://")
                && !url.startsWith("file://")) {
            model = new File(url);
        }
        RequestOptions options = new RequestOptions()
                .placeholder(errorResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(imageView.getContext())
                .load(model)
                .apply(options)
                .into(imageView);
    }
}
