/*
 * Shows a splash screen that plays a bundled welcome video in a 16:9 box as wide as the screen,
 * and clears the video background once the first frame renders. When playback ends, the server
 * hosts and language come from the saved "locale" preference; if none is saved, a dialog asks the
 * user to choose. The screen then moves on to IndexActive. onResume, which also runs right after
 * onCreate, repeats the video setup and starts playback again.
 */
package com.galdavik.mychild_tw.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.cjt2325.cameralibrary.util.ScreenUtils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.LanguageUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.application.AppUtils;
import com.galdavik.mychild_tw.dialog.SelectVersionDialog;

import java.util.Locale;

/**
 * 导向页
 */

public class GuidePageActivity extends AppCompatActivity {

    private VideoView videoView;
    /**
     * Width times 9/16 with integer division; a 1080-pixel-wide screen gives 1080*9/16 = 607.
     */
    private int videoHeight;
    private TextView tv_version;
    private SelectVersionDialog selectVersionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        // The analytics SDK is initialised before activateApp logs the app start.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        videoView = (VideoView) findViewById(R.id.videoView);
        tv_version = (TextView) findViewById(R.id.tv_version);

        tv_version.setText(getString(R.string.current_version) + AppUtils.getVerName(this));

        videoHeight = ScreenUtils.getScreenWidth(this) * 9 / 16;
        ViewUtils.instance().setViewH(videoView, videoHeight);
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        //当指定的视频加载完成，准备播放时。
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {

                        // The background stays until the first frame is drawn and only then turns
                        // transparent; returning true marks the info event as handled.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            //视频开始，背景透明
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return true;
                    }
                });
            }
        });

        // Places the video surface above the activity window.
        videoView.setZOrderOnTop(true);
        //视频据点的结尾
        videoView.setVideoURI(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.welcome));
        Log.e("guidepage", "packageName=" + this.getPackageName());
        //videoView开始播放
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // Sets the same listeners and source again, so returning to this screen plays the
            // video from the start.
            videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
            //当指定的视频加载完成，准备播放时。
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {

                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                //视频开始，背景透明
                                videoView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            return true;
                        }
                    });
                }
            });

            videoView.setZOrderOnTop(true);
            //视频据点的结尾
            videoView.setVideoURI(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.welcome));
            //videoView开始播放
            videoView.start();

        }
    }

    /**
     * Runs when the video ends and decides the language and servers before going on.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // A saved "locale_international" choice selects Locale.CHINESE and the international
            // hosts, and the same value is written back to the preference.
            if (Prefs.getString("locale", "").equals("locale_international")) {
                LanguageUtils.setLanguage(GuidePageActivity.this, Locale.CHINESE);
                Prefs.putString("locale", "locale_international");
                HttpClient.HOST = "https://app.intl.example";
                HttpClient.HOST_COURSE = "https://api.intl.example/";
                // The request base fields are recomputed from the new hosts, because they are
                // plain static fields that other screens such as ForgetPwdActive read directly.
                HttpClient.HTTPREQUEST = HttpClient.getHost();
                HttpClient.HTTPREQUEST_COURSE = HttpClient.getCourseHost();
                ActivityGoUtils.getInstance().readyGoThenKill(GuidePageActivity.this, IndexActive.class);
            } else if (Prefs.getString("locale", "").equals("locale_tw")) {
                LanguageUtils.setLanguage(GuidePageActivity.this, Locale.TAIWAN);
                Prefs.putString("locale", "locale_tw");
                HttpClient.HOST = "https://app.tw.example/";
                HttpClient.HOST_COURSE = "https://api.tw.example/";
                HttpClient.HTTPREQUEST = HttpClient.getHost();
                HttpClient.HTTPREQUEST_COURSE = HttpClient.getCourseHost();
                ActivityGoUtils.getInstance().readyGoThenKill(GuidePageActivity.this, IndexActive.class);
            } else {
                // With no saved choice, the dialog sets which to 1 for international or 2 for the
                // TW setup. Any other value leaves the hosts unchanged, but the bases are still
                // recomputed and the app still moves on.
                selectVersionDialog = new SelectVersionDialog(GuidePageActivity.this, (dialog, which) -> {
                    if (which == 1) {
                        LanguageUtils.setLanguage(GuidePageActivity.this, Locale.CHINESE);
                        Prefs.putString("locale", "locale_international");
                        HttpClient.HOST = "https://app.intl.example";
                        HttpClient.HOST_COURSE = "https://api.intl.example/";

                    } else if (which == 2) {
                        LanguageUtils.setLanguage(GuidePageActivity.this, Locale.TAIWAN);
                        Prefs.putString("locale", "locale_tw");
                        HttpClient.HOST = "https://app.tw.example/";
                        HttpClient.HOST_COURSE = "https://api.tw.example/";
                    }
                    HttpClient.HTTPREQUEST = HttpClient.getHost();
                    HttpClient.HTTPREQUEST_COURSE = HttpClient.getCourseHost();
                    Log.e("Httpclient", "locale--Guide==" + Prefs.getString("locale", ""));
                    ActivityGoUtils.getInstance().readyGoThenKill(GuidePageActivity.this, IndexActive.class);
                    // The dialog is dismissed after moving on to IndexActive.
                    selectVersionDialog.dismiss();
                });
                selectVersionDialog.show();
            }

        }
    }

}
