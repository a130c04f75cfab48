/*
 * Wraps an X5 web resource request so code written against the platform's
 * android.webkit.WebResourceRequest can read it. The static adapter method is the only way to
 * build one and passes null through. Each getter forwards to the wrapped request on every call, so
 * the adapter holds no values of its own.
 */
package com.evlalio.until.x5;

import android.net.Uri;

import java.util.Map;

/**
 * 把 X5 的 WebResourceRequest 适配为系统 android.webkit.WebResourceRequest
 */
public class WebResourceRequestAdapter implements android.webkit.WebResourceRequest {

    /**
     * Never null: the only constructor is private and is reached only after the null check in
     * adapter.
     */
    private final com.tencent.smtt.export.external.interfaces.WebResourceRequest x5Request;

    private WebResourceRequestAdapter(com.tencent.smtt.export.external.interfaces.WebResourceRequest x5Request) {
        this.x5Request = x5Request;
    }

    /**
     * @return null when the X5 request is null
     */
    public static android.webkit.WebResourceRequest adapter(com.tencent.smtt.export.external.interfaces.WebResourceRequest x5Request) {
        if (x5Request == null) {
            return null;
        }
        return new WebResourceRequestAdapter(x5Request);
    }

    @Override
    public Uri getUrl() {
        // The URL, method and headers come straight from the X5 request, so an interceptor written
        // for the platform type sees the same values.
        return x5Request.getUrl();
    }

    @Override
    public boolean isForMainFrame() {
        return x5Request.isForMainFrame();
    }

    @Override
    public boolean isRedirect() {
        return x5Request.isRedirect();
    }

    @Override
    public boolean hasGesture() {
        return x5Request.hasGesture();
    }

    @Override
    public String getMethod() {
        return x5Request.getMethod();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return x5Request.getRequestHeaders();
    }
}
