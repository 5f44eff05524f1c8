/* Stand-in for the unserved OkHttpFinal (cn.finalteam:okhttpfinal): only the members this project calls. */
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Sends requests with the OkHttpClient of OkHttpFinal, off the main thread, and reports to the
 * callback on the main thread.
 */
public class HttpRequest {
    /** onFailure code: no reply (the connection failed or was cut). */
    static final int ERROR_NETWORK = -1;
    /** onFailure code: the reply could not be read as the callback's type. */
    static final int ERROR_RESPONSE = -2;

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    /**
     * Posts the params as multipart/form-data to url. Upload progress goes to onProgress; a 2xx
     * reply is read from JSON into the callback's T (a String T gets the text as it is) and given
     * to onSuccess; anything else goes to onFailure.
     */
    public static <T> void post(String url, RequestParams params, final BaseHttpRequestCallback<T> callback) {
        final Type type = responseType(callback);
        Request request = new Request.Builder()
                .url(url)
                .tag(params.httpCycleContext.getHttpTaskKey())
                .post(new ProgressRequestBody(params.toMultipartBody(), callback))
                .build();
        OkHttpFinal.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failure(callback, ERROR_NETWORK, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        failure(callback, response.code(), response.message());
                        return;
                    }
                    String body = response.body().string();
                    final T result = type == String.class ? (T) body : GSON.<T>fromJson(body, type);
                    if (result == null) {
                        failure(callback, ERROR_RESPONSE, "empty response");
                        return;
                    }
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (IOException e) {
                    failure(callback, ERROR_NETWORK, String.valueOf(e.getMessage()));
                } catch (JsonParseException e) {
                    failure(callback, ERROR_RESPONSE, String.valueOf(e.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * The T of the callback's subclass, or String when the subclass gives none.
     */
    private static Type responseType(BaseHttpRequestCallback<?> callback) {
        Type superclass = callback.getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        return String.class;
    }

    private static void failure(final BaseHttpRequestCallback<?> callback, final int errorCode, final String msg) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(errorCode, msg);
            }
        });
    }

    /**
     * Counts the bytes of the wrapped body as they are written and reports the percent sent.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final BaseHttpRequestCallback<?> callback;

        ProgressRequestBody(RequestBody delegate, BaseHttpRequestCallback<?> callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final long start = SystemClock.elapsedRealtime();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;
                private int lastProgress = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final int progress = total > 0 ? (int) (written * 100 / total) : 0;
                    if (progress == lastProgress) {
                        return;
                    }
                    lastProgress = progress;
                    long elapsed = Math.max(1, SystemClock.elapsedRealtime() - start);
                    final long speed = written * 1000 / elapsed;
                    final boolean done = written == total;
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(progress, speed, done);
                        }
                    });
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
