/* Stand-in for the unserved OkHttpFinal (cn.finalteam:okhttpfinal): only the members this project calls. */
package cn.finalteam.okhttpfinal;

/**
 * Receives the result of an HttpRequest, on the main thread. T is the type the JSON reply is
 * read into; it is taken from the type argument of the subclass, so subclass with a concrete T
 * (new BaseHttpRequestCallback<MyBean>() { ... }).
 */
public abstract class BaseHttpRequestCallback<T> {

    /**
     * @param t the reply read into T
     */
    public void onSuccess(T t) {
    }

    /**
     * @param errorCode the HTTP status of a reply that is not 2xx, -1 when there is no reply, or
     *                  -2 when the reply cannot be read as T
     */
    public void onFailure(int errorCode, String msg) {
    }

    /**
     * Upload progress.
     *
     * @param progress     percent of the request body sent, 0..100
     * @param networkSpeed bytes per second since the request started
     * @param done         true once the whole body is sent
     */
    public void onProgress(int progress, long networkSpeed, boolean done) {
    }
}
