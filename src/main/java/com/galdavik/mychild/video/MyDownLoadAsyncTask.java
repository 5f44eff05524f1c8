/*
 * Downloads one video through the system DownloadManager and, once it completes, records it in the
 * local database with its first bytes scrambled. doInBackground() enqueues the request and then
 * blocks in a polling loop that publishes the percentage. onProgressUpdate() runs on the UI thread
 * and acts only at 100: it stores a DownloadInfo and notifies InterfaceManage. The saved file is
 * named with the MD5 of the item name plus ".mp4", and delete() rebuilds that same name, so both
 * must keep this scheme. remove() cancels the system download and clears the flag that ends
 * polling.
 */
package com.galdavik.mychild.video;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.util.MD5Utils;
import com.galdavik.mychild.db.entity.DownVideoInfo;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class MyDownLoadAsyncTask extends AsyncTask<Integer, Integer, String> {

    private Context mContext;
    /**
     * Cleared by remove() or by an interrupt to end the polling loop; volatile so a remove() call
     * from another thread is seen by the loop.
     */
    private volatile boolean idDownloading = true;
    /**
     * Set to -1 when the download reaches 100%, so a later remove() skips DownloadManager.remove()
     * and keeps the finished download.
     */
    private long currentDownloadID;

    final  String resourcePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DaGe/video/";

    private final String LastDecryptFile = resourcePath + "/5201314.ttt";

    private ProgressBar pbarDownLoad;
    DownVideoInfo item ;

    String resourceName ;
    private DownlaodSqlTool sqlTool;

    String saveMd5Name ;


    public MyDownLoadAsyncTask(Context context, DownVideoInfo item) {
        this.mContext = context;
        this.item = item;
        sqlTool = new DownlaodSqlTool();
    }

    @Override
    protected String doInBackground(Integer... params) {

        String videoURL=item.getVideo_path();

        downloadByDownloadManager(mContext, videoURL);


        // Needs at least one argument; the result is simply the first one as a string.
        return String.valueOf(params[0].intValue());
    }


    @Override
    protected void onPreExecute() {
        Toast.makeText(mContext,"开始下载",Toast.LENGTH_SHORT).show();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int progress = values[0];
        // Values over 100 are ignored, and values below 100 fall through with no action.
        if (progress > 100) {
        } else if (progress == 100) {
            Toast.makeText(mContext,"下载完成",Toast.LENGTH_SHORT).show();
            DownloadInfo downInfos = new DownloadInfo();
            downInfos.setName(item.getName());
            downInfos.setMd5Name(saveMd5Name);
            downInfos.setId(item.getId());
            downInfos.setImage_path(item.getImage_path());
            downInfos.setVideo_path(item.getVideo_path());
            FileEnDecryptManager manager = FileEnDecryptManager.getInstance();
            // Scrambles the finished file in place before the row is written; the stored status is
            // "1" if that worked and "0" otherwise.
            downInfos.setEncryptStatus(manager.InitEncrypt(resourcePath + saveMd5Name + ".mp4") ? "1" : "0");
            sqlTool.insertInfos(downInfos);

            File file = new File(LastDecryptFile);
            if (file.exists()){
                file.delete();
            }
            InterfaceManage.getInstance().getDownMusicCallBack();
        }
    }


    public void downloadByDownloadManager(Context context, String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url.toString()));
        // 设置允许的网络类型
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The display name plus ".mp4" is hashed, so two items with the same name map to the same
        // saved file.
        resourceName = item.getName() +".mp4";
        request.setTitle("下载" + resourceName);
        String md5Name = MD5Utils.md5(resourceName);
        saveMd5Name = md5Name;
        Log.e("MyDownLoadAsync","md5Name="+md5Name);
        File file = new File(resourcePath, md5Name+".mp4");
        // A file already under this name is deleted before enqueueing, so a repeat download
        // replaces it.
        if (file.exists()) {
            file.delete();
        }
        request.setDestinationUri(Uri.fromFile(file));
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // 加入下载队列
        currentDownloadID = downloadManager.enqueue(request);
        Log.e("e","DownloadManager start downloading ---------");
        // Runs on the AsyncTask's background thread and returns only when polling ends, so
        // doInBackground stays busy for the whole download.
        getDownloadProgress(downloadManager, currentDownloadID, resourceName);

    }

    public void getDownloadProgress(DownloadManager downloadManager, long downloadingID, final String title) {
        // Polls every 500 ms until the download reaches 100%, fails, is removed, is interrupted,
        // or remove() clears idDownloading.
        // When the query returns no row, the download was removed (cancelled outside the app).
        while (idDownloading) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadingID);
            Cursor cursor = downloadManager.query(query);
            if (!cursor.moveToFirst()) {
                cursor.close();
                break;
            }
            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                cursor.close();
                break;
            }
            int downloadedBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            // The long cast keeps 100 * bytes from overflowing int; e.g. 25,000,000 of 50,000,000
            // bytes gives 50, and integer division holds the value below 100 until every byte has
            // arrived.
            int process = (int) ((100 * (long) downloadedBytes) /(long) totalBytes);
            publishProgress(process);

            Log.e("e", title + ":下载进度: " + process + "%");

            if (process == 100) {
                currentDownloadID = -1;
                cursor.close();
                break;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors, true));
                // Restores the interrupt flag and stops polling once this cursor is closed.
                Thread.currentThread().interrupt();
                idDownloading = false;

            }
            cursor.close();
        }
    }

    public void remove(Context context) {

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (currentDownloadID >= 0) {
            downloadManager.remove(currentDownloadID);
        }
        idDownloading = false;

    }

    /**
     * Removes the database row and the file whose name is rebuilt from info.getName() by the same
     * MD5 rule used when downloading, so a name that has changed since then no longer finds its
     * file.
     */
    public void delete(DownVideoInfo info){
        sqlTool.delete(info);
        File file= new File(resourcePath + MD5Utils.md5(info.getName() + ".mp4") + ".mp4");
        if (file.exists()){
            file.delete();
        }
    }

}
