/*
 * Runs as a foreground service that publishes posts. Each start intent with extras becomes a
 * Publish job. The job uploads its picked files one at a time as multipart posts, collects the
 * server path returned for each, and then sends one worksAdd request carrying those paths joined
 * by commas. mRunning counts the jobs still in progress, and each job ends by calling finished,
 * which shows a toast and stops the service once the count reaches zero. Uploads go through
 * okhttpfinal with this service as the HttpCycleContext. The final publish goes through a Volley
 * queue that is created on first use and stopped in onDestroy.
 */
package com.galdavik.mychild.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.galdavik.lib.bean.ResFileBean;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.photoPick.MyPhotoResultBean;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;
import okhttp3.MediaType;

/**
 * 发布动态：先把选中的图片或视频逐个上传（upload），得到服务器上的路径，再用 worksAdd 发布。
 * extras：msg（文字）、user_id、token、is_private（"1" 私密）、resources_type（0 文字 1 图片 2 视频）、
 * resources（MyPhotoResultBean）。以前台服务运行，所有发布结束后停止。
 */
public class UploadService extends Service implements HttpCycleContext {
    private static final String TAG = "UploadService";
    private static final String CHANNEL_ID = "upload_service";
    private static final int NOTIFICATION_ID = 0x112;
    private static final String UPLOAD_URL = "http://mychild.example/";
    private static final String WORKS_URL = "http://mychild.example/?version=v2&param=";

    /**
     * Shared by every job to read the result code and the description text from a worksAdd
     * response.
     */
    private final JsonHandlerUtils jsonHandlerUtils = new JsonHandlerUtils();
    /**
     * Stays null until the first job reaches its publish step, which is why onDestroy checks it
     * before stopping.
     */
    private RequestQueue mRequestQueue;
    /**
     * 还没结束的发布数，为 0 时停止服务
     */
    private int mRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        // startForegroundService 启动后必须在几秒内调用 startForeground
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without extras adds no job; the service then stops only when no
        // other job is still in progress.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            if (mRunning == 0) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        // Counted before any request goes out, so a job that fails at once still brings the count
        // back down through finished.
        mRunning++;
        // Starts the chain with the first file; a job with no files goes straight from uploadNext
        // to publish.
        new Publish(extras).uploadNext();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        // Removes the ongoing notification as the service goes away.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public String getHttpTaskKey() {
        return TAG;
    }

    /**
     * Single exit point for a job: shows tips, drops the running count and stops at zero. Example:
     * with two jobs running, the first finish takes mRunning from 2 to 1 and the service stays;
     * the second takes it from 1 to 0 and calls stopSelf.
     */
    private void finished(String tips) {
        Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
        mRunning--;
        if (mRunning == 0) {
            stopSelf();
        }
    }

    /**
     * 一条动态：按顺序上传每个文件，全部上传成功后发布
     */
    private class Publish {
        private final Bundle extras;
        private final List<LocalMedia> medias;
        /**
         * Server paths of the files uploaded so far, in upload order; its size is also the index
         * of the next file to upload.
         */
        private final List<String> paths = new ArrayList<>();

        Publish(Bundle extras) {
            this.extras = extras;
            MyPhotoResultBean resources = extras.getParcelable("resources");
            // Without resources the job has no files and publishes text only.
            medias = resources == null ? new ArrayList<>() : resources.getPhotoLists();
        }

        /**
         * Uploads the file at index paths.size(). On a good response it appends the returned path
         * and calls itself again from the callback, so files go strictly one after another.
         * Example with three files: sizes 0, 1 and 2 pick files 0, 1 and 2; at size 3 the sizes
         * match and publish runs. Any failure ends the job without publishing.
         */
        void uploadNext() {
            if (paths.size() == medias.size()) {
                publish();
                return;
            }
            LocalMedia media = medias.get(paths.size());
            // 压缩过的图片传压缩后的文件
            File file = new File(media.isCompressed() ? media.getCompressPath() : media.getPath());
            JSONObject param = new JSONObject();
            try {
                param.put("action", "upload");
                param.put("user_id", extras.getString("user_id"));
                param.put("token", extras.getString("token"));
            } catch (JSONException e) {
                e.printStackTrace();
                finished("发布失败");
                return;
            }
            RequestParams params = new RequestParams(UploadService.this);
            params.addFormDataPart("param", param.toString());
            // The part's MIME type comes from the picked media's type string.
            params.addFormDataPart("my_file", file, MediaType.parse(media.getPictureType()));
            HttpRequest.post(UPLOAD_URL, params, new BaseHttpRequestCallback<ResFileBean>() {
                @Override
                public void onSuccess(ResFileBean resFileBean) {
                    super.onSuccess(resFileBean);
                    String path = null;
                    // A file counts as uploaded only with status 200 and a non-empty path field; a
                    // missing field gives an empty string from optString and is treated as a
                    // failure below.
                    if (resFileBean.getStatus() == 200) {
                        try {
                            path = new JSONObject(resFileBean.getResponse().toString()).optString("path");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (TextUtils.isEmpty(path)) {
                        finished("上传失败");
                        return;
                    }
                    paths.add(path);
                    uploadNext();
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    Log.e(TAG, "upload failed: " + errorCode + " " + msg);
                    finished("上传失败");
                }
            });
        }

        /**
         * worksAdd：content、is_private、type（0 文字 1 图片 2 视频）、resources（上传后的路径，逗号分隔）
         */
        private void publish() {
            JSONObject param = new JSONObject();
            try {
                param.put("action", "worksAdd");
                param.put("user_id", extras.getString("user_id"));
                param.put("token", extras.getString("token"));
                param.put("content", extras.getString("msg", ""));
                // Without is_private the post defaults to "1", private.
                param.put("is_private", extras.getString("is_private", "1"));
                // A missing resources_type defaults to "0", text.
                param.put("type", extras.getString("resources_type", "0"));
                // For a text-only job paths is empty, so resources is sent as an empty string.
                param.put("resources", TextUtils.join(",", paths));
            } catch (JSONException e) {
                e.printStackTrace();
                finished("发布失败");
                return;
            }
            // The whole JSON parameter is URL-encoded into the query string.
            String url = WORKS_URL + Uri.encode(param.toString());
            Log.e(TAG, "url=" + url);
            MyRequest request = new MyRequest(url, response -> {
                // Result code 200 means published; any other code shows the server's description
                // as the toast.
                if (jsonHandlerUtils.getResultCode(response) == 200) {
                    finished("发布成功");
                } else {
                    finished(jsonHandlerUtils.toDescription(response));
                }
            }, error -> finished("发布失败"));
            // Created on first use and then shared by all later jobs.
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            mRequestQueue.add(request);
        }
    }

    private Notification buildNotification() {
        // Notification channels exist only from Android O on; on earlier versions the builder
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "发布动态", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText("正在发布动态")
                .setOngoing(true)
                .build();
    }
}
