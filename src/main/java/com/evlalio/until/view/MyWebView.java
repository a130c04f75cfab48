package com.evlalio.until.view;

import android.content.Context;
import android.util.AttributeSet;

import com.example.cachewebviewlibrary.WebViewCacheInterceptorInst;
import com.tencent.smtt.sdk.WebView;

/**
 * 腾讯 X5 内核 WebView, 可在布局中使用。
 * Creating one also makes sure the shared HTTP cache interceptor has a cache directory.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
        init(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        WebViewCacheInterceptorInst.getInstance().ensureInit(context);
    }
}
