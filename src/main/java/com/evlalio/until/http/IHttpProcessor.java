/*
 * Operations an HTTP backend must provide; HttpHelper implements them by forwarding to a
 * RetrofitHttp instance, and callers get results through ICallBack or, for downloads, a
 * DownloadProgressListener.
 */
package com.evlalio.until.http;

import com.evlalio.until.update.listener.DownloadProgressListener;

import java.io.File;
import java.util.Map;

/**
 * 网络请求的各项操作
 */
public interface IHttpProcessor {

    void uploadFile(int requestTag, String url, Map<String, File> fileList, ICallBack callBack);

    void post(int requestTag, String url, Map<String, Object> params, ICallBack callBack, boolean json, boolean retEncrypt);

    void postJsonStr(int requestTag, String url, String jsonContent, ICallBack callBack);

    void get(int requestTag, String url, Map<String, Object> params, ICallBack callBack);

    void download(String url, File outFile, DownloadProgressListener listener);
}
