/*
 * Runs one file download and shows its progress. onCreate binds the views and builds a
 * DownloadUtil that saves adc.mp4 into a folder on external storage. It then registers a listener
 * whose callbacks set the progress bar, a percentage label and the start button's visibility. The
 * pause and delete buttons pass their clicks straight to that DownloadUtil.
 */
package com.galdavik.mychild.activity.home;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdavik.lib.util.ToastUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.video.DownlaodSqlTool;
import com.galdavik.mychild.video.DownloadUtil;

public class DemoActivity extends AppCompatActivity {
    private ProgressBar mProgressBar;
    private TextView total;
    private static final String TAG = DemoActivity.class.getSimpleName();
    private Button start;
    private Button pause;
    private Button delete;
    private DownloadUtil mDownloadUtil;
    /**
     * Holds the total file size reported by downloadStart. downloadProgress divides by this value,
     * so the percentage depends on downloadStart having run first.
     */
    private int max;
    private DownlaodSqlTool sqlTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        sqlTool = new DownlaodSqlTool();
        total = (TextView) findViewById(R.id.textView);
        start = (Button) findViewById(R.id.start);
        pause = (Button) findViewById(R.id.pause);
        delete = (Button) findViewById(R.id.delete);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The file is saved in a folder named local directly under the external storage root.
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/local";
        mDownloadUtil = new DownloadUtil(3, dirPath, "adc.mp4",
                "http://2449.vod.myqcloud.com/2449_22ca37a6ea9011e5acaaf51d105342e3.f20.mp4",this);
        mDownloadUtil.setOnDownloadListener(new DownloadUtil.OnDownloadListener() {
            @Override
            public void downloadStart(int fileSize) {
                Log.w(TAG, "fileSize::" + fileSize);
                max = fileSize;
                mProgressBar.setMax(fileSize);
            }

            @Override
            public void downloadProgress(int progress) {
                Log.w(TAG, "downloadProgress::" + progress);
                mProgressBar.setProgress(progress);
                // long arithmetic keeps the percentage correct for files above ~21 MB
                total.setText((int) (progress * 100L / max) + "%");
            }

            @Override
            public void downloadEnd() {
                // After the download ends, the start button is set to GONE, which removes it from
                // the layout rather than only hiding it.
                start.setVisibility(View.GONE);
                ToastUtils.show("视频下载完成");
                Log.w(TAG, "End");
            }
        });
        start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDownloadUtil.pause();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDownloadUtil.delete();
            }
        });
    }
}
