/*
 * Callback for an asynchronous request: subclasses must handle success and failure, while onFinish
 * is an optional hook that does nothing by default.
 */
package com.galdavik.mychild.music.executor;

public abstract class HttpCallback<T> {
    public abstract void onSuccess(T bean);

    public abstract void onFail(Exception e);

    public void onFinish() {
    }
}
