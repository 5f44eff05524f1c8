/*
 * Wraps OkHttpUtils GET requests for the music download flow and passes their outcome to an
 * HttpCallback. downloadFile saves a response body to a named file in a directory.
 * getMusicDownloadInfo builds a JSON request object, turns it into a URL through HttpClient and
 * parses the reply into a DownMusicInfo via JsonCallback. In both cases the library reports an
 * error or a response and then onAfter, so callers see onFail or onSuccess followed by onFinish.
 */
package com.galdavik.mychild_tw.music.executor;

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
     * 下载文件
     */
    public static void downloadFile(String url, String destFileDir, String destFileName,
                                           final HttpCallback<File> callback) {
        // callback may be null, as in the image downloads started by DownloadOnlineMusic, so every
        // relay below checks it before calling.
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(destFileDir, destFileName) {
                    // Progress is ignored, so no caller learns how far a file has got.
                    @Override
                    public void inProgress(float progress, long total, int id) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (callback != null) {
                            callback.onFail(e);
                        }
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        // onAfter runs after either onError or onResponse, so onFinish is always
                        // the last call, however the request ends.
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
    }

    /**
     * 获取音乐下载所需信息
     *
     * @param musicId
     * @param callback
     */
    public static void getMusicDownloadInfo(String musicId, final HttpCallback<com.galdavik.lib.bean.DownMusicInfo> callback) {
        // If building the JSON fails, the caller gets onFail and no request is sent, so onFinish
        // is not called on this path.
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("action", "musicDetail");
            requestObject.put("music_id", musicId);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail(e);
            return;
        }

        // The URL is the HttpClient base followed by whatever getUrlWithV2 encodes from the action
        // and music id.
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(requestObject);
        Log.e(TAG, "url=" + url);
        // JsonCallback receives the target class, so the body is already parsed into DownMusicInfo
        // when onResponse runs. Unlike downloadFile, this method calls callback without a null
        // check, so callers must pass one.
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new JsonCallback<com.galdavik.lib.bean.DownMusicInfo>(com.galdavik.lib.bean.DownMusicInfo.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFail(e);
                    }

                    @Override
                    public void onResponse(com.galdavik.lib.bean.DownMusicInfo response, int id) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onAfter(int id) {
                        callback.onFinish();
                    }
                });
    }
}
