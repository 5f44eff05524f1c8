/* Stand-in for the unserved okhttputils (com.zhy:okhttputils): only the members this project calls. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Receives the result of an OkHttpUtils request. parseNetworkResponse turns the reply into T on
 * the background thread; every other method is called on the main thread. id is the request's
 * id.
 */
public abstract class Callback<T> {

    /**
     * Reads a successful (2xx) reply into T, on the background thread.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /**
     * Download progress (FileCallBack).
     *
     * @param progress how much of the reply is read, 0..1
     * @param total    the reply's length in bytes, -1 when not known
     */
    public void inProgress(float progress, long total, int id) {
    }

    /**
     * Called last, after onResponse or onError.
     */
    public void onAfter(int id) {
    }
}
