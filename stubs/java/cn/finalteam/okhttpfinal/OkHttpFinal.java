/* Stand-in for the unserved OkHttpFinal (cn.finalteam:okhttpfinal): only the members this project calls. */
package cn.finalteam.okhttpfinal;

import okhttp3.OkHttpClient;

/**
 * Holds the OkHttpClient that HttpRequest sends with. Before init a default client is used.
 */
public class OkHttpFinal {
    private static final OkHttpFinal INSTANCE = new OkHttpFinal();

    private OkHttpClient okHttpClient;

    private OkHttpFinal() {
    }

    public static OkHttpFinal getInstance() {
        return INSTANCE;
    }

    public synchronized void init(OkHttpFinalConfiguration configuration) {
        this.okHttpClient = configuration.okHttpClient;
    }

    synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }
}
