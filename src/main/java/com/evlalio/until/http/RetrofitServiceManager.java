/*
 * Holds a single Retrofit instance for the process, built on the first getInstance call, and
 * creates service proxies from it. Its OkHttp client sets 30-second read and write timeouts and
 * logs headers only. Responses are converted with the scalars converter, and calls are returned as
 * RxJava 1 Observables. The base URL is read from Contants.getSSOHost() once, when the singleton
 * is built.
 */
package com.evlalio.until.http;

import com.evlalio.until.Contants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * @Description:Retrofit网络请求管理类
 */

public class RetrofitServiceManager {
    private static final int DEFAULT_TIMEOUT = 30;//超时时间，单位是秒
    private Retrofit retrofit;

    //构造方法私有
    private RetrofitServiceManager() {

        //开启Log
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // HEADERS level writes request and response lines and headers to the log, leaving bodies
        // unread.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .addNetworkInterceptor(loggingInterceptor)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        //设置 HttpClient，并将超时时间传入
        OkHttpClient client = builder.build();
        retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Contants.getSSOHost())
                .build();
    }

    //获取单例
    public static RetrofitServiceManager getInstance() {
        // Every call takes the class lock, so only one thread builds the instance, and later calls
        // still pay for the lock.
        synchronized (RetrofitServiceManager.class){
            if (mInstace == null) {
                mInstace = new RetrofitServiceManager();
            }
        }

        return mInstace;
    }

    private static volatile RetrofitServiceManager mInstace ;

    public <T> T create(Class<T> reqServer) {
        // Returns a new proxy on each call; RetrofitHttp calls this once per request.
        return retrofit.create(reqServer);
    }

}
