/*
 * Declares the Retrofit endpoints that RetrofitHttp calls. Each method takes the full request URL
 * through @Url, so the base URL set in RetrofitServiceManager matters only for relative URLs. The
 * scalars converter added there turns response bodies into Strings. Obpost sends its map as
 * url-encoded fields, Obget as query parameters, and download streams the body instead of
 * buffering it.
 */
package com.evlalio.until.http;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * @Description:Retrofit接口
 */


public interface RetrofitHttpService {

    @FormUrlEncoded
    @POST
    Observable<String> Obpost(@Url String url, @FieldMap Map<String, Object> params);// 使用@Url,可以实现动态配置URL
    /**
     * post加密字符串
     * @param url
     * @param body
     * @return
     */
    @POST
    Observable<String> reqPost(@Url String url, @Body RequestBody body);
    /**
     * 上传多文件
     *
     * @param url
     * @param body
     * @return
     */
    @POST
    Observable<String> uploadFile(@Url String url, @Body MultipartBody body);
    /**
     * get请求
     */
    @GET
    Observable<String> Obget(@Url String url, @QueryMap Map<String, Object> params);

    /**
     * 下载文件
     */
     @Streaming
     @GET
     Observable<ResponseBody> download(@Url String url);


}
