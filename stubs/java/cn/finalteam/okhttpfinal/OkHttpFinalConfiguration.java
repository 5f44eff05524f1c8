/* Stand-in for the unserved OkHttpFinal (cn.finalteam:okhttpfinal): only the members this project calls. */
package cn.finalteam.okhttpfinal;

import okhttp3.OkHttpClient;

/**
 * The settings OkHttpFinal is started with: the OkHttpClient every request goes through.
 */
public class OkHttpFinalConfiguration {
    final OkHttpClient okHttpClient;

    private OkHttpFinalConfiguration(Builder builder) {
        this.okHttpClient = builder.okHttpClientBuilder.build();
    }

    public static class Builder {
        private final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        public OkHttpFinalConfiguration build() {
            return new OkHttpFinalConfiguration(this);
        }
    }
}
