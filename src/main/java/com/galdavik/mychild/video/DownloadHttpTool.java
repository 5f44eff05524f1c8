/*
 * Downloads one URL into a local file that can be paused and resumed, with progress kept in
 * DownlaodSqlTool. ready() must run first: it either restores the stored record for the URL (file
 * size and bytes already done) or, through initFirst(), asks the server for the length, pre-sizes
 * the file and stores a record covering the whole file. start() then runs one DownloadThread over
 * that record. The thread requests only the missing byte range, writes it at the matching file
 * offset, saves the new count to the database and reports each chunk to the caller's Handler.
 * pause() changes the shared volatile state, which the worker checks after every chunk.
 */
package com.galdavik.mychild.video;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.util.ToastUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHttpTool {
    private String urlstr;//下载的地址
    private String localPath;//保存路径
    private String fileName;
    /**
     * Sets the thread id saved in the record (threadCount - 1), yet start() still launches a
     * single DownloadThread for the whole range; it must be non-zero because initFirst divides by
     * it outside its try block.
     */
    private int threadCount;//开启下载的线程数
    private DownloadInfo downloadInfos;//下载信息
    private int fileSize;//文件大小
    private DownlaodSqlTool sqlTool;
    private Context mContext;
    private Handler mHandler;
    /**
     * Written by start() and pause() on the caller's thread and read by the worker after each
     * chunk, hence volatile; a download error also sets it to Pause.
     */
    private volatile Download_State state = Download_State.Ready;
    /**
     * Filled only by ready() from the stored completed size; the worker never adds to it, so live
     * progress has to be summed from the Handler messages' arg1.
     */
    private int globalCompelete = 0;//所有线程下载的数据进度总和;
    private final static String TAG = DownloadHttpTool.class.getSimpleName();


    public DownloadHttpTool(int threadCount, String urlstr, String localPath, String fileName, Context context, Handler handler) {
        this.threadCount = threadCount;
        this.urlstr = urlstr;
        this.localPath = localPath;
        this.mContext = context;
        this.mHandler = handler;
        this.fileName = fileName;
        sqlTool = new DownlaodSqlTool();
    }

    public void ready(TemporaryMusicBean temporaryMusicBean) {
        Log.w(TAG, "ready");
        globalCompelete = 0;
        // Only the first stored record for this URL is used; with none, downloadInfos keeps
        // whatever it already held.
        if (sqlTool.getInfos(urlstr).size() > 0) {
            downloadInfos = sqlTool.getInfos(urlstr).get(0);
        }

        if (downloadInfos == null) {
            initFirst(temporaryMusicBean);
        } else {

            // A stored record without its file on disk means the bytes are gone, so the stale
            // record is dropped and the download is set up from scratch.
            if (!new File(localPath + "/" + fileName).exists()) {
                sqlTool.deleteInfos(urlstr);
                initFirst(temporaryMusicBean);
            } else {
                fileSize = downloadInfos.getEndPos();
                // Seeds progress with the bytes already written, e.g. 400 of a 1000-byte file, so
                // progress resumes from there rather than from zero.
                globalCompelete += downloadInfos.getCompeleteSize();
                Log.w(TAG, "globalCompelete:::" + globalCompelete);
            }
        }
    }

    public void start(TemporaryMusicBean temporaryMusicBean) {
        Log.w(TAG, "start");
        // Without a record from ready() there is nothing to resume, so the call does nothing; this
        // covers the case where initFirst failed before storing one.
        if (downloadInfos != null) {

            // Keeps a second worker from writing the same range while one is still running.
            if (state == Download_State.Downloading)
                return;
            state = Download_State.Downloading;
            // The worker resumes from the record's completed size, e.g. start 0, end 999 and 400
            // done requests bytes 400-999.
            DownloadThread downloadThread = new DownloadThread(downloadInfos.getThreadId(), downloadInfos.getStartPos(), downloadInfos.getEndPos(), downloadInfos.getCompeleteSize(), downloadInfos.getUrl());
            downloadThread.start();

        }
    }

    public void pause() {

        // Only a request: the worker stops after its current chunk of up to 1024 bytes, and by
        // then its database row already holds that count.
        state = Download_State.Pause;
    }

    /*
     * 删除已经下载了的文件;
     */
    public void delete() {
        // Removes only the file and leaves the stored record; the next ready() finds the file
        // missing and drops the record.
        new File(localPath + "/" + fileName).delete();
    }

    public void compelete(TemporaryMusicBean temporaryMusicBean) {
        // Stores a separate finished-item record with the bean's name, cover path and video path,
        // next to the progress record for the URL, then shows a toast.
        DownloadInfo downInfos = new DownloadInfo();
        downInfos.setName(temporaryMusicBean.getName());
        downInfos.setImage_path(temporaryMusicBean.getCover_path());
        downInfos.setVideo_path(temporaryMusicBean.getVideo_path());
        sqlTool.insertInfos(downInfos);
        ToastUtils.show(temporaryMusicBean.getName()+"下载完成");
    }


    /**
     * 获取文件大小;
     */
    public int getFileSize() {
        return fileSize;
    }

    /**
     * 获取已经完成下载的进度;
     */
    public int getCompeleteSize() {

        return globalCompelete;
    }


    /**
     * 文件之前没有被下载的时候才进行初始化操作;
     */
    private void initFirst(TemporaryMusicBean musicBean) {
        Log.w(TAG, "initFirst");
        HttpURLConnection connection = null;
        RandomAccessFile randomAccessFile = null;
        try {
            URL url = new URL(urlstr);//创建URL对象;
            connection = (HttpURLConnection) url.openConnection();//创建HttpURLConnection对象;
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            // getContentLength() opens the connection and reads the length header; it returns -1
            // when the server sends none.
            fileSize = connection.getContentLength();//获取文件总长度;
            Log.w(TAG, "fileSize::" + fileSize);
            File file = new File(localPath);
            // mkdir creates only the last directory level, so the parent of localPath must already
            // exist.
            if (!file.exists()) {
                file.mkdir();
            }
            File file1 = new File(file, fileName);
            if (!file1.exists()) {
                file1.createNewFile();//先创建一个文件;
            }
            // "rwd" writes file content to storage synchronously, and setLength pre-sizes the file
            // so the worker can seek to any resume offset.
            randomAccessFile = new RandomAccessFile(file1, "rwd");
            randomAccessFile.setLength(fileSize);
            randomAccessFile.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure no record is stored or assigned here, so start() has nothing new to run.
            return;
        } finally {
            try {
                if (randomAccessFile != null)
                    randomAccessFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connection != null)
                connection.disconnect();
        }
        /**
         * 把下载信息写入数据库;
         */
        int divide = fileSize / threadCount;//每个线程下载的大小;
        // One record covers the whole file, bytes 0 to fileSize - 1 with nothing done, under
        // thread id threadCount - 1; e.g. 1000 bytes and 3 threads give id 2 and range 0-999.
        DownloadInfo downloadInfo = new DownloadInfo(threadCount - 1, 0, fileSize - 1, 0, urlstr);
        sqlTool.insertInfos(downloadInfo);
        downloadInfos = downloadInfo;
    }

    private enum Download_State {
        Downloading, Pause, Ready
    }

    /**
     * Worker that fills one byte range of the file; its id, range and starting completed size come
     * from the stored record.
     */
    private class DownloadThread extends Thread {
        private int threadId;
        private String urlstr;
        private int startPos;
        private int endPos;
        private int compeleteSize;
        private int totalThreadSize;


        public DownloadThread(int threadId, int startPos, int endPos, int compeleteSize, String urlstr) {
            this.threadId = threadId;
            this.startPos = startPos;
            this.endPos = endPos;
            // Length of the inclusive range, e.g. 0-999 is 1000 bytes; the loop stops once
            // compeleteSize reaches it.
            this.totalThreadSize = endPos - startPos + 1;
            this.urlstr = urlstr;
            this.compeleteSize = compeleteSize;

        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            RandomAccessFile randomAccessFile = null;
            InputStream inputStream = null;
            try {
                randomAccessFile = new RandomAccessFile(localPath + "/" + fileName, "rwd");
                // The seek and the Range header both start at startPos + compeleteSize, so resumed
                // bytes land right after those written by the previous run.
                randomAccessFile.seek(startPos + compeleteSize);         //设置文件开始存储的位置;
                URL url = new URL(urlstr);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Range", "bytes=" + (startPos + compeleteSize) + "-" + endPos);
                inputStream = connection.getInputStream();
                byte[] temp = new byte[1024];//保存的数据;
                int length = -1;
                while ((length = inputStream.read(temp)) != -1) {//写数据到文件当中;
                    randomAccessFile.write(temp, 0, length);//每次读取指定长度的数据出来，写入文件保存;

                    compeleteSize += length;//每次都读取到了数据，让已经完成进度的长度加上 已经读取的长度;
                    /**
                     * 通知activity更新ui;
                     */
                    Message message = Message.obtain();
                    // what carries the thread id, obj the URL, and arg1 only this chunk's byte
                    // count rather than the total, so the receiver must add them up.
                    message.what = threadId;
                    message.obj = urlstr;
                    message.arg1 = length;
                    mHandler.sendMessage(message);
                    /**
                     * 更改数据库中数据
                     */
                    sqlTool.updataInfos(threadId, compeleteSize, urlstr);
                    Log.w(TAG, "Threadid::" + threadId + "    compelete::" + compeleteSize + "    total::" + totalThreadSize);
                    if (compeleteSize >= totalThreadSize || state != (Download_State.Downloading)) {//如果当前下载的进度大于线程的总进度，即跳出,线程的总进度就那么大，不会超过；
                        // 或者如果不是处于下载状态，跳出;
                        break;
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                // An I/O or HTTP error leaves the row at its last count and marks the download
                // paused, which lets start() launch a new worker.
                state = Download_State.Pause;

            } finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                    randomAccessFile.close();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
