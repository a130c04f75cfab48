/*
 * Sends the app's HTTP calls and reports each outcome to an ICallBack, tagged with the caller's
 * requestTag. uploadFile, post, postJsonStr and get each build a Retrofit call from
 * RetrofitServiceManager, run it on the io scheduler and deliver onSuccess or onFailure on the
 * Android main thread. Each of them first checks the network in onStart; when the network is down
 * it unsubscribes and reports a fixed message instead. post and postJsonStr AES-encrypt a JSON
 * body behind a form prefix, and the static userPermission is a cache shared by every instance and
 * filled by the first post. download uses its own OkHttp client, hands the listener to a progress
 * body and writes the body with writeFile.
 */
package com.evlalio.until.http;

import android.util.Log;

import com.evlalio.bean.UserPermission;
import com.evlalio.until.AESUtils;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.Utils;
import com.evlalio.until.application.AppContext;
import com.evlalio.until.log.YLog;
import com.evlalio.until.update.body.DownloadProgressResponseBody;
import com.evlalio.until.update.listener.DownloadProgressListener;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @Description:Retrofit封装类
 */

public class RetrofitHttp implements IHttpProcessor {

    /**
     * 通用参数对象
     */
    public static UserPermission userPermission;
    /**
     * Created by the first post on this instance and reused for every later post.
     */
    private Gson mGson;
    /**
     * Content type sent with the encrypted bodies of post and postJsonStr; the body matches it as
     * one form field, for example ciphertext= followed by the encrypted JSON.
     */
    private String mediaType="application/x-www-form-urlencoded; charset=utf-8";
    /**
     * Field name and equals sign put in front of the AES output, so the whole body reads as a
     * single url-encoded field.
     */
    private String REQUST_PREFIX="ciphertext=";
    /**
     * 上传文件
     * @param url
     * @param fileList
     * @param callBack
     */
    @Override
    public void uploadFile(final int requestTag,String url, Map<String, File> fileList, final ICallBack callBack) {

        //创建RequestBody
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);//总的请求体
        // A null map uploads an empty multipart form; each value in a non-null map must be a
        // non-null File.
        if (fileList!=null){
            //遍历map中所有参数到builder
            for (String key : fileList.keySet()) {
                // The map key is never sent: the part name and its file name both come from
                // File.getName(), so two files with the same name give two parts with the same
                // name.
                File file = fileList.get(key);
                //创建RequestBody
                RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream; charset=utf-8"), file);
                //添加到builder中
                builder.addFormDataPart(file.getName(), file.getName(), body);

            }
        }
        MultipartBody multipartBody = builder.build();
        // A new service proxy is created for each call; the request runs on io and onNext and
        // onError run on the Android main thread.
        RetrofitServiceManager.getInstance()
                .create(RetrofitHttpService.class)
                .uploadFile(url, multipartBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        Log.i("tag", "MySubscriber.onStart()");
                        // In RxJava 1, onStart runs on the thread that calls subscribe, before
                        // subscribeOn moves work to io, so this check and its failure callback run
                        // on the caller's thread.
                        boolean networkAvailable = Utils.isNetworkAvailable(AppContext.getContext());
                        if (!networkAvailable){
                            if (!isUnsubscribed()) {
                                // Ends the subscription from its start; the failure is then
                                // reported directly below.
                                unsubscribe();
                            }
                            // requestTag lets the caller match this fixed message to the call that
                            // failed.
                            if (callBack!=null)
                                callBack.onFailure(requestTag,"\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u60c5\u51b5");
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        // e.message comes from the ExceptionHandle.ResponeThrowable that
                        // MySubscriber passes to onError.
                        if (callBack!=null)
                            callBack.onFailure(requestTag,e.message);
                    }

                    @Override
                    public void onNext(String response) {
                        if (callBack!=null)
                            callBack.onSuccess(requestTag,response);
                    }

                });
    }

    /**
     * post请求
     * @param url
     * @param params
     * @param callBack
     * @param json 是否使用json字符串
     * @param retEncrypt 是否对返回值解密
     */
    @Override
    public void post(final int requestTag, String url, Map<String, Object> params, final ICallBack callBack, boolean json,final boolean retEncrypt) {

        // A null map returns at once without calling callBack, so the caller gets neither success
        // nor failure.
        if (params==null){
            return;
        }
        /* 拼接随机数 */
        if (url.contains("?")){
            // Makes the URL differ on each call: api/list becomes api/list?random=0.42 and
            // api/list?a=1 becomes api/list?a=1&random=0.42.
            url+="&random="+Math.random();
        }else{
            url+="?random="+Math.random();
        }

        if (mGson==null) {
            mGson = new Gson();
        }
        // While the stored user details parse to null, every post reads them again, because the
        // static cache stays null.
        if (userPermission == null) {   //尚未缓存时从本地读取用户权限
            userPermission = mGson.fromJson(SharedUtils.getUserDetails(AppContext.getContext()), UserPermission.class);
        }
        // These puts change the caller's own map; any permission or id the caller already set is
        // kept.
        if (!params.containsKey("permission")){
            params.put("permission", userPermission);
        }
        if (!params.containsKey("id")){
            params.put("id",SharedUtils.getUid(AppContext.getContext()));
        }
        /* 请求 */
        Observable<String > observable;
        // With json, Gson serializes the whole map, including the added permission and id, and the
        // result is sent encrypted; otherwise Obpost sends the map as plain url-encoded fields.
        if(json){
            String content=mGson.toJson(params);
            YLog.writeLog(">>>>>post:url:"+url+"\n parmas"+params +"\n json "+content);
            // The body is REQUST_PREFIX followed by the AES output of the JSON, sent under
            // mediaType.
            RequestBody body = RequestBody.create(MediaType.parse(mediaType), REQUST_PREFIX+ AESUtils.encrypt(content));
            observable=RetrofitServiceManager.getInstance().create(RetrofitHttpService.class).reqPost(url,body);
        }else{
            YLog.writeLog(">>>>>post:url:"+url+"\n parmas"+params);
            observable= RetrofitServiceManager.getInstance().create(RetrofitHttpService.class).Obpost(url,params);

        }

        // Both branches share this subscriber, so the network check and the result handling are
        // the same for form posts and JSON posts.
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        Log.i("tag", "MySubscriber.onStart()");
                        boolean networkAvailable = Utils.isNetworkAvailable(AppContext.getContext());
                        if (!networkAvailable){
                            if (!isUnsubscribed()) {
                                unsubscribe();
                            }
                            if (callBack!=null)
                                callBack.onFailure(requestTag,"\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u60c5\u51b5");
                        }


                    }
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {

                        if (callBack!=null)
                        {
                            callBack.onFailure(requestTag, e.message);
                        }
                    }

                    @Override
                    public void onNext(String response) {

                        if (callBack!=null)
                        {
                            // The response is decrypted only when a callBack is set and retEncrypt
                            // is true; otherwise the raw response string is passed on.
                            if (retEncrypt){
                                response= AESUtils.decrypt(response);
                            }
                            callBack.onSuccess(requestTag, response);
                        }
                    }
                });
    }

    /**
     * 发送json字符串
     * @param requestTag
     * @param url
     * @param callBack
     * @param jsonContent
     */
    @Override
    public void postJsonStr(final int requestTag, String url, String jsonContent, final ICallBack callBack) {
        // A null jsonContent returns without calling callBack.
        if (jsonContent==null){
            return;
        }
        /* 拼接随机数 */
        if (url.contains("?")){
            url+="&random="+Math.random();
        }else{
            url+="?random="+Math.random();
        }
        YLog.writeLog(">>>>>post:url:"+url+"\n jsonContent "+jsonContent);
        // The caller's string is encrypted as it is; unlike post, no permission or id is added.
        RequestBody requestBody = RequestBody.create(MediaType.parse(mediaType), REQUST_PREFIX+AESUtils.encrypt(jsonContent));
        RetrofitServiceManager.getInstance().create(RetrofitHttpService.class).reqPost(url,requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        Log.i("tag", "MySubscriber.onStart()");
                        boolean networkAvailable = Utils.isNetworkAvailable(AppContext.getContext());
                        if (!networkAvailable){
                            if (!isUnsubscribed()) {
                                unsubscribe();
                            }
                            if (callBack!=null)
                                callBack.onFailure(requestTag,"\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u60c5\u51b5");
                        }
                    }
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {

                        if (callBack!=null)
                        {
                            callBack.onFailure(requestTag, e.message);
                        }
                    }

                    @Override
                    public void onNext(String response) {

                        if (callBack!=null)
                        {
                            // The response is always decrypted here, whereas in post retEncrypt
                            // decides.
                            String s = AESUtils.decrypt(response);
                            callBack.onSuccess(requestTag, s);
                        }
                    }
                });
    }

    /**
     * get请求
     * @param requestTag
     * @param url
     * @param params
     * @param callBack
     */
    @Override
    public void get(final int requestTag, String url, Map<String,Object> params, final ICallBack callBack) {

        /* 拼接随机数 */
        if (url.contains("?")){
            // Uses the same random suffix as post; Obget then adds params as query parameters.
            url+="&random="+Math.random();
        }else{
            url+="?random="+Math.random();
        }
        YLog.writeLog(">>>>>get:url:"+url);

       //异步
        RetrofitServiceManager.getInstance().create(RetrofitHttpService.class).Obget(url,params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        Log.i("tag", "MySubscriber.onStart()");
                        boolean networkAvailable = Utils.isNetworkAvailable(AppContext.getContext());
                        if (!networkAvailable){

                            if (!isUnsubscribed()) {
                                unsubscribe();
                            }
                            if (callBack!=null)
                                callBack.onFailure(requestTag,"\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u60c5\u51b5");
                        }


                    }
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {

                        if (callBack!=null)
                        {
                            callBack.onFailure(requestTag, e.message);
                        }
                    }

                    @Override
                    public void onNext(String response) {

                        if (callBack!=null)
                            callBack.onSuccess(requestTag, response);
                    }
                });
    }

    /**
     * 下载文件
     * @param url
     * @param outFile
     * @param listener
     */
    @Override
    public void download(String url, File outFile, final DownloadProgressListener listener) {
        // Hands all the work to download111, which returns at once and finishes on an OkHttp
        // background thread.
        download111(url,outFile,listener);
    }

    public void download111(String url, final  File outFile, final DownloadProgressListener listener){
        // Built from the full URL, without resolving it against the Retrofit base URL.
        Request request = new Request.Builder().url(url).build();

        // A new client is built for each download, so the timeouts and logging set in
        // RetrofitServiceManager do not apply; the network interceptor swaps the body for a
        // DownloadProgressResponseBody that is given the listener, so writeFile reads through that
        // wrapper.
        OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new DownloadProgressResponseBody(originalResponse.body(), listener))
                        .build();
            }
        }).build();
        // enqueue runs the call asynchronously, and both callbacks run on an OkHttp worker thread,
        // not the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures reach the listener here. HTTP error statuses and write
                // failures are reported from onResponse.
                if (listener!=null){
                    listener.error(e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                    // Any status outside 200 to 299 closes the body and reports the code, for
                    // example HTTP 404, without touching outFile.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        if (listener!=null){
                            listener.error("HTTP " + response.code());
                        }
                        return;
                    }
                    try {
                        // writeFile closes this body stream whether the copy succeeds or fails.
                        writeFile(response.body().byteStream(), outFile);
                    } catch (IOException e) {
                        if (listener!=null){
                            listener.error(e.toString());
                        }
                    }
            }
        });

    }

    /**
     * @param is ：下载数据的字节流。
     * @param file ：写入文件
     */
    public static void writeFile(InputStream is, File file) throws IOException {

        // The path of file must include a parent directory, because getParentFile is used without
        // a check; missing directories are created.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // An existing file is deleted so the copy starts from an empty file.
        if (file!=null&&file.exists()){
            file.delete();
        }
        FileOutputStream fos = null;
        // On a read or write error the partial file is deleted and the error is thrown to the
        // caller as an IOException.
        try {
            fos = new FileOutputStream(file);
            // Copies up to 1024 bytes per read until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = is.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            // An IOException is rethrown as it is, and any other exception is wrapped in one, so
            // callers catch a single type.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            // Both streams are closed on success and on failure, the input before the output.
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }


    /**
     * 拼接host
     * @param url
     * @return
     */
    public String getHostName(String url){
        String header="";
        if (url.indexOf("://")!=-1){
            header=url.substring(0, url.indexOf("://")+3);;
            url=url.substring(url.indexOf("://")+3);
        }

        String hostName=url;
        if (url.indexOf("/")!=-1){
            hostName=url.substring(0,url.indexOf("/")+1);
        }

        return header+hostName;
    }
}
