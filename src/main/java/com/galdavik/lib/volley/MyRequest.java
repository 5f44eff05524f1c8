/*
 * Volley GET string request that decodes every body as UTF-8 whatever the response's charset
 * header says.
 */
package com.galdavik.lib.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * GET 请求，返回内容按 UTF-8 解码。
 * StringRequest 在响应头没有写 charset 时按 ISO-8859-1 解码，服务端的中文会变成乱码，所以这里固定用 UTF-8。
 * 两个监听都可以传 null，只发请求不关心结果。
 */
public class MyRequest extends StringRequest {

    public MyRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed = new String(response.data, StandardCharsets.UTF_8);
        // The cache entry is still built from the response headers, so caching follows the
        // server's cache headers as with the parent class.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
