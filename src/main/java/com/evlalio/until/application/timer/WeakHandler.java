/*
 * Wraps a Handler whose queue reaches the Handler.Callback only through a weak reference, while
 * the wrapper holds the strong one. Every posting, removal and query method forwards straight to
 * the inner ExecHandler, and each delivered message goes to the callback if it is still reachable.
 * Queued messages alone therefore do not keep the callback alive once the wrapper is dropped.
 */
package com.evlalio.until.application.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler 的包装：消息队列只弱引用回调，回调由本对象强引用，
 * 持有者（界面）被回收后不会因队列中的消息而泄漏。
 */
public class WeakHandler {

    /**
     * This strong reference keeps the callback alive for as long as the wrapper lives; without it,
     * the weak reference could clear while the owner still expects messages.
     */
    private final Handler.Callback mCallback;
    private final ExecHandler mExec;

    public WeakHandler() {
        this((Handler.Callback) null);
    }

    public WeakHandler(Handler.Callback callback) {
        mCallback = callback;
        // On a thread with no Looper, the handler binds to the main looper instead of failing.
        Looper looper = Looper.myLooper();
        mExec = new ExecHandler(looper != null ? looper : Looper.getMainLooper(), new WeakReference<>(callback));
    }

    public WeakHandler(Looper looper, Handler.Callback callback) {
        mCallback = callback;
        mExec = new ExecHandler(looper, new WeakReference<>(callback));
    }

    public final boolean post(Runnable r) {
        return mExec.post(r);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return mExec.postDelayed(r, delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        mExec.removeCallbacks(r);
    }

    public final boolean sendMessage(Message msg) {
        return mExec.sendMessage(msg);
    }

    public final boolean sendEmptyMessage(int what) {
        return mExec.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return mExec.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return mExec.sendMessageDelayed(msg, delayMillis);
    }

    public final void removeMessages(int what) {
        mExec.removeMessages(what);
    }

    public final boolean hasMessages(int what) {
        return mExec.hasMessages(what);
    }

    public final void removeCallbacksAndMessages(Object token) {
        mExec.removeCallbacksAndMessages(token);
    }

    public final Looper getLooper() {
        return mExec.getLooper();
    }

    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> mCallback;

        ExecHandler(Looper looper, WeakReference<Handler.Callback> callback) {
            super(looper);
            mCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // A cleared callback, or one that was null from the start, silently drops the message;
            // posted Runnables never reach here and still run.
            Handler.Callback callback = mCallback.get();
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }
}
