/*
 * Rx subscriber base whose onError(Throwable) converts the error with
 * ExceptionHandle.handleException, so subclasses implement only the ResponeThrowable overload.
 */
package com.evlalio.until.http;

import rx.Subscriber;

/**
 * 统一把错误转成 ExceptionHandle.ResponeThrowable
 */
public abstract class MySubscriber<T> extends Subscriber<T> {

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onError(Throwable e) {
        onError(ExceptionHandle.handleException(e));
    }

    public abstract void onError(ExceptionHandle.ResponeThrowable e);
}
