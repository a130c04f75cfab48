/*
 * Process-wide entry point for HTTP calls: getInstance lazily builds one instance around a
 * RetrofitHttp processor. Every method, including the shorter post overloads, forwards to that
 * processor and changes nothing except filling in the encryption flags.
 */
package com.evlalio.until.http;

import com.evlalio.until.update.listener.DownloadProgressListener;

import java.io.File;
import java.util.Map;

/**
 * 网络请求入口（单例），把请求交给 RetrofitHttp
 */
public class HttpHelper implements IHttpProcessor {

    private static volatile HttpHelper instance;

    private final IHttpProcessor mProcessor;

    private HttpHelper(IHttpProcessor processor) {
        mProcessor = processor;
    }

    public static HttpHelper getInstance() {
        // Double-checked locking: the volatile field ensures a thread that sees the instance sees
        // it fully built, and the lock keeps two threads from creating two instances.
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper(new RetrofitHttp());
                }
            }
        }
        return instance;
    }

    /**
     * 加密请求：参数转 JSON 加密发送，返回值解密
     */
    public void post(int requestTag, String url, Map<String, Object> params, ICallBack callBack) {
        mProcessor.post(requestTag, url, params, callBack, true, true);
    }

    /**
     * json 为 false 时既不加密请求也不解密返回（表单提交）
     */
    public void post(int requestTag, String url, Map<String, Object> params, ICallBack callBack, boolean json) {
        // One flag drives both directions, so false sends a plain form and takes the reply as is,
        // while true behaves like the overload without the flag.
        mProcessor.post(requestTag, url, params, callBack, json, json);
    }

    @Override
    public void post(int requestTag, String url, Map<String, Object> params, ICallBack callBack, boolean json, boolean retEncrypt) {
        mProcessor.post(requestTag, url, params, callBack, json, retEncrypt);
    }

    @Override
    public void uploadFile(int requestTag, String url, Map<String, File> fileList, ICallBack callBack) {
        mProcessor.uploadFile(requestTag, url, fileList, callBack);
    }

    @Override
    public void postJsonStr(int requestTag, String url, String jsonContent, ICallBack callBack) {
        mProcessor.postJsonStr(requestTag, url, jsonContent, callBack);
    }

    @Override
    public void get(int requestTag, String url, Map<String, Object> params, ICallBack callBack) {
        mProcessor.get(requestTag, url, params, callBack);
    }

    @Override
    public void download(String url, File outFile, DownloadProgressListener listener) {
        mProcessor.download(url, outFile, listener);
    }
}
