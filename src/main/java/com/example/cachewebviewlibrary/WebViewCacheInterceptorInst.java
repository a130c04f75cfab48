/*
 * A lazily created singleton shared by all callers. ensureInit builds the OkHttp client once, and
 * loadUrl records page details that later requests borrow. interceptRequest filters each request
 * by method, scheme and file extension, then fetches it through that client and turns the OkHttp
 * response into a platform WebResourceResponse. The client and page fields are volatile, so a
 * value written on one thread is seen by the next request on another. clearCache empties the same
 * disk cache the client writes to.
 */
package com.example.cachewebviewlibrary;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * WebView 静态资源 HTTP 缓存拦截器 (单例)。
 * Static resources (scripts, styles, images, fonts) that the page requests with GET over http(s)
 * are fetched through an OkHttp client with a disk cache under the app's cache dir, so repeat loads
 * are served from disk while the server's validators are honoured; a resource whose response has
 * no caching headers is kept for {@link #DEFAULT_MAX_AGE_SECONDS}. Anything else (pages, POSTs,
 * non-2xx answers, failures) returns null so the web view loads it itself. Until a cache dir is
 * known (ensureInit) nothing is intercepted.
 */
public class WebViewCacheInterceptorInst {

    private static final String TAG = "WebViewCacheInterceptor";
    private static final String CACHE_DIR_NAME = "webview_http_cache";
    /**
     * 100 MiB, that is 104857600 bytes; OkHttp evicts the least recently used entries beyond this.
     */
    private static final long CACHE_SIZE = 100L * 1024 * 1024;
    /**
     * 604800 seconds, one week, used only when the server sent neither Cache-Control nor Expires.
     */
    static final int DEFAULT_MAX_AGE_SECONDS = 7 * 24 * 3600;

    /**
     * Matched against the lower-cased last extension of the URL path, so a URL with no extension,
     * such as a page or an API path, is never intercepted.
     */
    private static final Set<String> STATIC_EXTENSIONS = new HashSet<>();

    static {
        String[] exts = {"js", "css", "png", "jpg", "jpeg", "gif", "webp", "bmp", "svg", "ico",
                "woff", "woff2", "ttf", "otf", "eot", "json", "pbf", "mp3", "mp4"};
        for (String ext : exts) {
            STATIC_EXTENSIONS.add(ext);
        }
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile WebViewCacheInterceptorInst instance;

    private volatile OkHttpClient client;
    private Cache cache;
    private volatile String userAgent;
    private volatile String origin;
    private volatile String referer;

    private WebViewCacheInterceptorInst() {
    }

    public static WebViewCacheInterceptorInst getInstance() {
        if (instance == null) {
            synchronized (WebViewCacheInterceptorInst.class) {
                if (instance == null) {
                    instance = new WebViewCacheInterceptorInst();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the cache under the app's cache dir the first time a context is available.
     */
    public synchronized void ensureInit(Context context) {
        // Synchronized and guarded by the client check, so the cache directory is opened once.
        // Later calls, and calls with a null context, change nothing.
        if (client != null || context == null) {
            return;
        }
        // The application context is used, so a passed activity is not kept.
        File dir = new File(context.getApplicationContext().getCacheDir(), CACHE_DIR_NAME);
        cache = new Cache(dir, CACHE_SIZE);
        client = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    // A resource the server gives no caching rules for is kept for a week.
                    if (response.header("Cache-Control") == null && response.header("Expires") == null) {
                        return response.newBuilder()
                                .header("Cache-Control", "max-age=" + DEFAULT_MAX_AGE_SECONDS)
                                .build();
                    }
                    return response;
                })
                .build();
    }

    /**
     * 记录页面地址和 UserAgent, 之后拦截的请求带上相同的 UA、Origin 和 Referer
     */
    public void loadUrl(String url, String userAgent) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The page URL becomes the Referer and Origin for later static requests that do not carry
        // their own.
        this.referer = url;
        this.userAgent = userAgent;
        Uri uri = Uri.parse(url);
        if (uri.getScheme() != null && uri.getHost() != null) {
            this.origin = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
        }
    }

    /**
     * @return the (possibly cached) resource, or null to let the web view load the request itself
     */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        // The volatile field is read once, so the null check and the call use the same client.
        OkHttpClient httpClient = client;
        if (request == null || httpClient == null || request.getUrl() == null) {
            return null;
        }
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        String url = request.getUrl().toString();
        String scheme = request.getUrl().getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return null;
        }
        // The extension also picks the fallback MIME type below.
        String extension = getExtension(url);
        if (!STATIC_EXTENSIONS.contains(extension)) {
            return null;
        }
        try {
            Request.Builder builder = new Request.Builder().url(url);
            Map<String, String> headers = request.getRequestHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        // The page's own headers are copied first; the User-Agent set next
                        // replaces any the page sent.
                        builder.header(e.getKey(), e.getValue());
                    }
                }
            }
            if (!TextUtils.isEmpty(userAgent)) {
                builder.header("User-Agent", userAgent);
            }
            // containsKey is exact-case, so only a header named exactly "Origin" or "Referer"
            // stops the recorded value from being added.
            if (!TextUtils.isEmpty(origin) && (headers == null || !headers.containsKey("Origin"))) {
                builder.header("Origin", origin);
            }
            if (!TextUtils.isEmpty(referer) && (headers == null || !headers.containsKey("Referer"))) {
                builder.header("Referer", referer);
            }
            // Blocks the calling thread until OkHttp answers from cache or network, within the 20
            // s connect and read timeouts.
            Response response = httpClient.newCall(builder.build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                // Closing releases the connection; null then lets the web view request the
                // resource itself.
                response.close();
                return null;
            }
            String mimeType = null;
            String encoding = "UTF-8";
            MediaType mediaType = body.contentType();
            if (mediaType != null) {
                // "text/css; charset=utf-8" gives "text/css" and "utf-8". Without a charset the
                // encoding stays UTF-8.
                mimeType = mediaType.type() + "/" + mediaType.subtype();
                if (mediaType.charset() != null) {
                    encoding = mediaType.charset().name();
                }
            }
            if (mimeType == null) {
                // Used only when the server sent no Content-Type; if the map has no type for the
                // extension, the generic binary type below is used.
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            if (mimeType == null) {
                mimeType = "application/octet-stream";
            }
            // The platform WebResourceResponse rejects an empty reason phrase, which OkHttp
            // reports for HTTP/2 answers, so "OK" is used instead.
            String reason = TextUtils.isEmpty(response.message()) ? "OK" : response.message();
            Log.d(TAG, "intercept " + url + (response.cacheResponse() != null ? " (cache)" : " (network)"));
            // The body stream is handed to the web view unread; closing it is left to whoever
            // reads it.
            return new WebResourceResponse(mimeType, encoding, response.code(), reason,
                    toSingleValueMap(response.headers()), body.byteStream());
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "intercept failed " + url + ": " + e);
            return null;
        }
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        // The field is read once; before ensureInit there is no cache and nothing to clear.
        Cache c = cache;
        if (c == null) {
            return;
        }
        try {
            c.evictAll();
        } catch (IOException e) {
            Log.w(TAG, "clearCache failed: " + e);
        }
    }

    private static String getExtension(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // A dot only in a directory name is not an extension: "/dir.v2/file" has its last dot
        // before the last slash and gives "".
        if (dot < 0 || dot < slash) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * The platform response takes one value per header name, so repeated values are joined with
     * commas: two Vary lines, "Accept" and "Origin", give "Accept,Origin".
     */
    private static Map<String, String> toSingleValueMap(Headers headers) {
        Map<String, String> map = new HashMap<>();
        for (String name : headers.names()) {
            List<String> values = headers.values(name);
            map.put(name, TextUtils.join(",", values));
        }
        return map;
    }
}
