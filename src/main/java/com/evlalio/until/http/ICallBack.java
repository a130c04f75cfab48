/*
 * Receives a request's result text or error message, together with the tag the caller supplied.
 */
package com.evlalio.until.http;

/**
 * 网络请求回调（在主线程调用）
 */
public interface ICallBack {
    void onSuccess(int requstTag, String result);

    void onFailure(int requstTag, String errorMsg);
}
