/*
 * Runs one video download through the system DownloadManager on an AsyncTask worker thread and
 * records the result in the local video tables. doInBackground builds and enqueues the request,
 * then blocks in a polling loop that reads progress every 500 ms and passes it to onProgressUpdate
 * on the UI thread. Below API 29 the finished file is scrambled in place with FileEnDecryptManager
 * before 100 is published. onProgressUpdate then stores the finished entry, removes it from the
 * waiting list and notifies callbacks. remove stops the loop and cancels the queued download.
 */
package com.galdavik.mychild_tw.video;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.util.MD5Utils;
import com.galdavik.mychild_tw.db.entity.DownVideoInfo;
import com.galdavik.mychild_tw.db.operation.DownVideoInfoOperation;
import com.galdavik.mychild_tw.db.operation.WaitDownVideoInfoOperation;
import com.galdavik.mychild_tw.music.AESUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class MyDownLoadAsyncTask extends AsyncTask<Integer, Integer, String> {


    private Context mContext;
    private ProgressBar pbarDownLoad;
    DownVideoInfo item;

    /**
     * Loop flag for getDownloadProgress. remove clears it, so the loop ends at its next check.
     */
    private boolean idDownloading = true;
    private File oldFile;

    private File newFile;

    private FileInputStream fis = null;
    private FileOutputStream fos = null;

    private final String LastDecryptFile = this.resourcePath + "/5201314.ttt";

    String resourceName;
    String resourcePath;

    private String cacheDir;



    private static final String TAG = "MyDownLoadAsyncTask";

    public MyDownLoadAsyncTask(Context context, DownVideoInfo it) {
        mContext = context;
        item = it;
    }

    /**
     * ID returned by enqueue. It is set to -1 once progress reaches 100, so remove does not cancel
     * a finished download.
     */
    private long currentDownloadID;
    String saveMd5Name;

    @Override
    protected String doInBackground(Integer... values) {

        // The call blocks until the polling loop ends, so the task returns only after the download
        // finishes, fails or is removed. The result is the first argument unchanged, as a string.
        downloadByDownloadManager(mContext, item.getVideo_path());

        return String.valueOf(values[0].intValue());
    }

    @Override
    protected void onPreExecute() {
        Toast.makeText(mContext,"开始下载",Toast.LENGTH_SHORT).show();
        super.onPreExecute();


    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int value = values[0];

        if(value<=100) {
            if (value == 100) {

                Toast.makeText(mContext,"下载完成",Toast.LENGTH_SHORT).show();


                DownVideoInfo d = new DownVideoInfo();
                d.setName(item.getName());
                d.setMd5Name(saveMd5Name);
                d.setVideoId(item.getVideoId());
                d.setImage_path(item.getImage_path());
                d.setVideo_path(item.getVideo_path());
                d.setEncryptStatus("1");
                // The cache path is recorded only below API 29, the same versions on which
                // firstEncrypt rewrites the file.
                if (Build.VERSION.SDK_INT < 29) {
                    d.setCacheVideoPath(mContext.getApplicationContext()
                            .getCacheDir()
                            .getAbsolutePath() + "/" + saveMd5Name);
                }
                DownVideoInfoOperation.addVideo(d);
                WaitDownVideoInfoOperation.deleteVideo(item.getVideoId()+"");
                InterfaceManage.getInstance().getWaitDownVideoCallbackList(mContext,2);


            }else if (value == 1) {
                WaitDownVideoInfoOperation.getVideo(item.getVideoId()).setVideoDownId(currentDownloadID);
                InterfaceManage.getInstance().getWaitDownVideoCallbackList(mContext,1);

            }else {
                WaitDownVideoInfoOperation.getVideo(item.getVideoId()).setVideoDownId(currentDownloadID);
                InterfaceManage.getInstance().getWaitDownVideoCallbackList(mContext,3);

            }
        }
    }


    public void downloadByDownloadManager(Context context, String target) {
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(target.toString()));
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.
                NETWORK_WIFI);
        // 下载中和下载完成后通知栏是否显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The name drives both the notification title and the stored file name. An item named "a"
        // gives "a.mp4", and the MD5 of that plus ".mp4" is the file written.
        resourceName = item.getName() +".mp4";

        request.setTitle("下载" + resourceName);
        saveMd5Name =
                MD5Utils.md5(resourceName);

        Log.e("MyDownLoadAsync","md5Name="+saveMd5Name);
        DownloadManager manager;
        File f;
        // From API 29 the file goes to the app-specific Movies folder, while earlier versions use
        // the shared external storage root. In both cases an existing file with the same name is
        // deleted first.
        if (Build.VERSION.SDK_INT >= 29) {
            resourcePath =
                    context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() +
                            "/DaGe/video/"
            ;
            f = new File(resourcePath, saveMd5Name + ".mp4");
            if (f.exists()) {
                f.delete();
            }
        }else{
            resourcePath =
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/DaGe/video/"
            ;
            f = new File(resourcePath, saveMd5Name + ".mp4");
            if (f.exists()) {
                f.delete();
            }
        }

        request.setDestinationUri(Uri.fromFile(f));
        // 获取DownloadManager
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        //加入下载队列
        currentDownloadID = manager.enqueue(request);
        // Stores the ID on the waiting entry so the download can be matched to it while it is in
        // progress.
        WaitDownVideoInfoOperation.getVideo(item.getVideoId()).setVideoDownId(currentDownloadID);

        Log.e("e", "DownloadManager start downloading ---------");
        getDownloadProgress(manager, currentDownloadID,resourceName);
    }

    public void getDownloadProgress(DownloadManager downloadManager, long downloadId, String filename) {
        while (idDownloading) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            // No row means the download was removed (cancelled outside the app).
            if (!cursor.moveToFirst()) {
                cursor.close();
                break;
            }
            // Besides reaching 100, only a missing row or a failed status ends the loop. Pending,
            // paused and running downloads keep being polled.
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_FAILED) {
                cursor.close();
                break;
            }
            int downloadedBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // Multiplying by 100L keeps the product in long range. For example, 512 of 2048 bytes
            // gives 25.
            int progress = (int) (downloadedBytes * 100L / totalBytes);
            // The whole file is rewritten here on the worker thread, before onProgressUpdate
            // records the finished video.
            if (progress == 100 && Build.VERSION.SDK_INT < 29) {
                DownVideoInfo d = new DownVideoInfo();
                d.setMd5Name(saveMd5Name);
                firstEncrypt(d);
            }

            publishProgress(progress);
            Log.e("e", filename + ":下载进度: " + progress + "%");

            // Reaching 100 ends the loop after the final publishProgress, so each download
            // publishes 100 at most once.
            if (progress == 100) {
                currentDownloadID =-1;
                cursor.close();
                break;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                StringWriter out = new StringWriter();
                PrintWriter writer = new PrintWriter(out, true);
                e.printStackTrace(writer);
            }
            cursor.close();
        }

    }

    public void remove(Context context) {
        DownloadManager manager;
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Cancels the queued download while its ID is still non-negative, then stops the polling
        // loop.
        if(currentDownloadID>=0){
            manager.remove(currentDownloadID);
        }
        idDownloading =false;
    }

    public void delete(DownVideoInfo item) {
        // resourcePath is only set by a download, and callers delete through a new task, so the
        // folder is worked out here as downloadByDownloadManager does.
        String dir = Build.VERSION.SDK_INT >= 29
                ? mContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/DaGe/video/"
                : Environment.getExternalStorageDirectory().getAbsolutePath() + "/DaGe/video/";
        // Rebuilds the name from this task's own item the same way downloadByDownloadManager does:
        // the MD5 of name plus ".mp4", followed by ".mp4".
        File f = new File(dir, MD5Utils.md5(this.item.getName()+".mp4")+".mp4");
        if(f.exists()){
            f.delete();
        }

    }

    private static final String seed = "YOUR_AES_SEED";

    private void encrypt() {




        boolean res = false;
        try {
            fis = new FileInputStream(oldFile);
            byte[] bts = new byte[(int) oldFile.length()];
            fis.read(bts);

            byte[] bytes = AESUtils.encryptVoice(seed,bts);
            fos = new FileOutputStream(oldFile);
            fos.write(bytes);
            res = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(res){
            Log.e(TAG, "加密成功");
        }else{
            Log.e(TAG, "加密失败");
        }

    }
    /**
     * Reads the whole downloaded file into memory and applies the chained XOR from
     * FileEnDecryptManager, which changes the array in place. It then writes the result back over
     * the same file.
     */
    private void firstEncrypt(DownVideoInfo i){
        oldFile = new File( resourcePath+"/"+i.getMd5Name()+".mp4");
        try {
            fis = new FileInputStream(oldFile);
            byte[] bts =  new byte[(int) oldFile.length()] ;
            fis.read(bts);


            byte[] bytes=
                    FileEnDecryptManager.getInstance().InitEncrypt(bts);
            // Opening the output stream truncates the file, which is why all bytes are read before
            // this point.
            fos = new FileOutputStream(oldFile);
            fos.write(bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally {
            // Both streams live in shared fields and are closed here whether or not the rewrite
            // succeeded.
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
