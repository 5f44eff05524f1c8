/*
 * Base callback that reads the whole response body as text and turns it into a clazz instance with
 * Gson; subclasses only handle the parsed result.
 */
package com.galdavik.mychild.music.executor;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

/**
 * 把返回的 JSON 用 Gson 解析成 clazz 对象
 */
public abstract class JsonCallback<T> extends Callback<T> {
    private Class<T> clazz;
    private Gson gson;

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
        this.gson = new Gson();
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        // The whole body is read into memory as one string.
        String jsonString = response.body().string();
        return gson.fromJson(jsonString, clazz);
    }
}
