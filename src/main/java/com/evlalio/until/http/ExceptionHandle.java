/*
 * Maps an exception raised during a request to a ResponeThrowable that carries one of the ERROR
 * codes and a Chinese message for display. handleException tests the type in a fixed order and
 * wraps the original exception as the cause; MySubscriber passes its errors through it.
 */
package com.evlalio.until.http;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLException;

import retrofit2.HttpException;

/**
 * 把请求中的异常转成可读的提示
 */
public class ExceptionHandle {

    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;

    public static ResponeThrowable handleException(Throwable e) {
        ResponeThrowable ex;
        // An already-converted error is returned as is, so converting twice keeps the first code
        // and message.
        if (e instanceof ResponeThrowable) {
            return (ResponeThrowable) e;
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            ex = new ResponeThrowable(e, ERROR.HTTP_ERROR);
            // Every message except the 404 one includes the status code; for example, 401 and 403
            // give the permission message with "(401)" or "(403)", and an unlisted code such as
            // 418 falls to default and reads as a server error "(418)".
            switch (httpException.code()) {
                case UNAUTHORIZED:
                case FORBIDDEN:
                    ex.message = "没有访问权限(" + httpException.code() + ")";
                    break;
                case NOT_FOUND:
                    ex.message = "请求的地址不存在(404)";
                    break;
                case REQUEST_TIMEOUT:
                case GATEWAY_TIMEOUT:
                    ex.message = "服务器响应超时(" + httpException.code() + ")";
                    break;
                case INTERNAL_SERVER_ERROR:
                case BAD_GATEWAY:
                case SERVICE_UNAVAILABLE:
                default:
                    ex.message = "服务器错误(" + httpException.code() + ")";
                    break;
            }
            return ex;
        } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            ex = new ResponeThrowable(e, ERROR.PARSE_ERROR);
            ex.message = "数据解析错误";
            return ex;
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            ex = new ResponeThrowable(e, ERROR.NETWORD_ERROR);
            ex.message = "连接服务器失败，请检查网络或服务器地址";
            return ex;
        } else if (e instanceof SSLException) {
            ex = new ResponeThrowable(e, ERROR.SSL_ERROR);
            ex.message = "证书验证失败";
            return ex;
        } else if (e instanceof SocketTimeoutException) {
            ex = new ResponeThrowable(e, ERROR.TIMEOUT_ERROR);
            ex.message = "连接超时";
            return ex;
        } else {
            ex = new ResponeThrowable(e, ERROR.UNKNOWN);
            // The catch-all message appends the exception's toString, that is, its class name and
            // message.
            ex.message = "请求失败：" + e;
            return ex;
        }
    }

    /**
     * 约定异常
     */
    public static class ERROR {
        public static final int UNKNOWN = 1000;
        public static final int PARSE_ERROR = 1001;
        public static final int NETWORD_ERROR = 1002;
        public static final int HTTP_ERROR = 1003;
        public static final int SSL_ERROR = 1005;
        public static final int TIMEOUT_ERROR = 1006;
    }

    /**
     * getMessage returns the message field that handleException sets, not the cause's message; an
     * instance built elsewhere reports null until message is assigned.
     */
    public static class ResponeThrowable extends Exception {
        public int code;
        public String message;

        public ResponeThrowable(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
