/*
 * Base RxJava subscriber that turns every failure into onError(code, msg). onNext and onCompleted
 * are empty, so subclasses override only what they use.
 */
package com.aldetec.gps.net;

import android.util.Log;

import rx.Subscriber;

/**
 * 网络请求的订阅者：服务器错误交给 onError(code, msg)，其他错误（无连接、超时、数据错误）code 为 -1
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {

    private static final String TAG = "BaseSubscriber";

    public abstract void onError(int code, String msg);

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // An ApiException keeps its own code and message. Every other Throwable is logged and
        // reported with code -1 and its message, which may be null.
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            onError(apiException.getCode(), apiException.getMessage());
        } else {
            Log.w(TAG, "request failed", e);
            onError(-1, e.getMessage());
        }
    }
}
