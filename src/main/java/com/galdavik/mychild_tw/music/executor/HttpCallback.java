/*
 * Result callback with required success and failure methods and an optional finish hook.
 */
package com.galdavik.mychild_tw.music.executor;

public abstract class HttpCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onFail(Exception e);

    public void onFinish() {
    }
}
