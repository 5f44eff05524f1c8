/*
 * Static helpers that issue GET requests through OkHttpUtils and relay each outcome to an
 * HttpCallback. downloadFile streams a response body into a file at the given directory and name.
 * getMusicDownloadInfo builds a JSON action object, encodes it with HttpClient.getUrlWithV2, and
 * has JsonCallback parse the reply into a DownMusicInfo. In both, the library's onResponse and
 * onError map to onSuccess and onFail, and its onAfter hook maps to onFinish. Neither method
 * blocks; results arrive later through the callback.
 */
package com.galdavik.mychild.music.executor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.galdavik.lib.bean.DownMusicInfo;
import com.galdavik.lib.request.HttpClient;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DownHttpClient {
    private static final String TAG = "DownHttpClient";

    /**
     * The callback may be null, which makes the download fire-and-forget; every hook checks for
     * null before forwarding.
     */
    public static void downloadFile(final String url, final String path, final String fileName, @Nullable final HttpCallback<File> callback) {
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(path, fileName) {
            @Override
            public void onResponse(File response, int id) {
                if (callback != null) {
                    callback.onSuccess(response);
                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }

            // Progress updates are received but dropped, so callers never see partial progress.
            @Override
            public void inProgress(float progress, long total, int id) {
            }

            @Override
            public void onAfter(int id) {
                // onAfter is the library's closing hook for the request, so onFinish comes after
                // the success or error call.
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * 获取下载地址
     *
     * @param musicId
     * @param callback
     */
    public static void getMusicDownloadInfo(final String musicId, @NonNull final HttpCallback<DownMusicInfo> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "musicDetail");
            jsonObject.put("music_id", musicId);
        } catch (JSONException e) {
            e.printStackTrace();
            // If the JSON cannot be built, the caller gets onFail and then the method returns. No
            // request is sent and onFinish is never called on this path.
            callback.onFail(e);
            return;
        }

        // The encoded JSON is sent as the value of the param query parameter, next to version=v2.
        String urlParams = HttpClient.getUrlWithV2(jsonObject);

        String url = "http://mychild.example/?version=v2&param=" + urlParams;
        Log.e(TAG, "url=" + url);
        JsonCallback<DownMusicInfo> requestCallback = new JsonCallback<DownMusicInfo>(DownMusicInfo.class) {
            @Override
            public void onResponse(DownMusicInfo response, int id) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onFail(e);
            }

            @Override
            public void onAfter(int id) {
                callback.onFinish();
            }

        };

        OkHttpUtils.get().url(url).build().execute(requestCallback);
    }
}
