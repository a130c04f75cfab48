/*
 * Steers page navigation and resource loading for the X5 WebView. Each resource request is
 * converted to the cache library's request type and passed to its shared interceptor, and the
 * answer is converted back, so cached content can be served. A link to a telephone or port-808 URL
 * goes to an external app through an ACTION_VIEW intent; any other URL loads in the same WebView.
 * The page and SSL callbacks only log around the default behaviour.
 */
package com.evlalio.component.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.evlalio.until.log.YLog;
import com.evlalio.until.x5.WebResourceRequestAdapter;
import com.evlalio.until.x5.WebResourceResponseAdapter;
import com.example.cachewebviewlibrary.WebViewCacheInterceptorInst;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MyWebViewClient extends WebViewClient {
    private static final java.lang.String TAG = "MyWebViewClient";

    /**
     * Used only to start external ACTION_VIEW activities.
     */
    private Context context;

    public MyWebViewClient(Context context) {
        this.context = context;
    }

    /**
     * 增加缓存的操作
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        Log.i(TAG, "shouldInterceptRequest: "+webResourceRequest);
        return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(
                WebResourceRequestAdapter.adapter(webResourceRequest)));
    }

    //内部跳转
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        String url = webResourceRequest.getUrl().toString();
        Log.i(TAG, "shouldOverrideUrlLoading: ");
        // Any URL that begins with "tel" after trimming goes to whichever app handles ACTION_VIEW
        // for it.
        if(url.trim().startsWith("tel")){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }else {
            int portStart = url.lastIndexOf(":")+1;
            int portEnd = url.lastIndexOf("/");
            // When the last ':' comes after the last '/', no port can be read and the port is
            // empty.
            String port = portStart <= portEnd ? url.substring(portStart, portEnd) : "";
            if(port.equals("808")){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }else {
                if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP) {
                    webView.loadUrl(webResourceRequest.toString());
                }else {
                    webView.loadUrl(webResourceRequest.getUrl().toString());
                }
                webView.loadUrl(url);
            }
        }
        // Returning true tells the WebView that the app has handled the navigation itself.
        return true;
    }

    //页面加载完成
    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        Log.i(TAG, "onPageFinished: ");
    }

    //页面加载开始
    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        Log.i(TAG, "onPageStarted: ");
    }

    /**
     * 默认处理方法是cancel
     */
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Logs the error through YLog before the default handling runs.
        YLog.writeLog("----MyWebViewClient----onReceivedSslError "+sslError);
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }
}
