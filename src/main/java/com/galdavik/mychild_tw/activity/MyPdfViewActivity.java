/*
 * Shows a PDF from a network URL under a title bar. onCreate themes the status bar, reads the url
 * and name extras, shows the name as the title and starts getPdf. getPdf opens the URL stream on a
 * background task and gives it to the PDFView on the main thread. The back arrow finishes the
 * activity.
 */
package com.galdavik.mychild_tw.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.mychild_tw.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MyPdfViewActivity extends AppCompatActivity {
    private static final String TAG = "MyPdfViewActivity";
    private PDFView webView;
    private String url;
    private String title;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        setContentView(R.layout.activity_my_pdf_view);
        webView = findViewById(R.id.pdfview);
        tvTitle = (TextView) findViewById(R.id.title_tv);
        // Both values come from the launching Intent's extras, under the keys url and name.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("name");
        tvTitle.setText(title);
        Log.e(TAG, "url=" + url);
        getPdf(url);
        findViewById(R.id.left_img_iv).setOnClickListener(v -> finish());


    }

    /**
     * The stream is opened off the main thread, where network access is not allowed. The
     * one-element array lets the anonymous task pass the stream from doInBackground to
     * onPostExecute. If opening fails, the exception is printed and a message is shown.
     */
    private void getPdf(final String url) {
        final InputStream[] input = new InputStream[1];
        AsyncTask<Void, Void, Void> retrivePdfStream = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // A malformed URL raises MalformedURLException, an IOException, so it takes
                    // the same path as a failed connection and leaves input[0] null.
                    input[0] = new URL(url).openStream();
                } catch (IOException e) {
                    e.printStackTrace();

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (input[0] == null) {
                    Toast.makeText(MyPdfViewActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // PDFView reads the PDF from the opened stream, and annotation rendering draws the
                // document's annotations along with its pages.
                webView.fromStream(input[0])
                        .enableAnnotationRendering(true)
                        .load();

            }


        };
        retrivePdfStream.execute();
    }

}
