/*
 * Builds, without executing, an OkHttp GET call to the given URL with the value added as the
 * "param" query parameter, using a new client for each call.
 */
package com.galdavik.mychild_tw;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkhttpUtils {

    public static Call logoutCall(String url, String param){
        OkHttpClient client = new OkHttpClient();
        Request.Builder request = new Request.Builder();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        urlBuilder.addQueryParameter("param", param);
        request.url(urlBuilder.build());
        return client.newCall(request.build());
    }

}
