/*
 * Declares tag-keyed tracking of RxJava subscriptions: register one, forget one, unsubscribe one,
 * or unsubscribe all.
 */
package com.evlalio.until.http;

import rx.Subscription;

/**
 * 类描述：RxJava的关于RxJava的请求接口
 */

public interface RxActionManager<T> {
    void add(T tag, Subscription subscription);

    void remove(T tag);

    void cancel(T tag);

    void cancelAll();
}
