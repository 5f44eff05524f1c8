/*
 * Plays a packaged intro video above a version label and hands off to IndexActive when the video
 * ends. onCreate sizes the VideoView to a 16:9 box at full screen width. It then wires a
 * completion listener that calls ActivityGoUtils.readyGoThenKill with IndexActive, and a prepared
 * listener that clears the view's background once rendering starts. onResume repeats this listener
 * setup and restarts playback from the same URI each time the activity resumes.
 */
package com.galdavik.mychild.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.VideoView;

import com.cjt2325.cameralibrary.util.ScreenUtils;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.application.AppUtils;

public class GuidePageActivity extends AppCompatActivity {
    private TextView tv_version;
    /**
     * Height in pixels of the 16:9 video box at full screen width, computed in onCreate.
     */
    private int videoHeight;
    private VideoView videoView;

    /**
     * Attached in both onCreate and onResume, so the hand-off to IndexActive happens whenever
     * playback completes.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            ActivityGoUtils.getInstance().readyGoThenKill(GuidePageActivity.this, IndexActive.class);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_guide_page);
        this.videoView = (VideoView) findViewById(R.id.videoView);
        this.tv_version = (TextView) findViewById(R.id.tv_version);
        // The label shows the version name from AppUtils after a fixed prefix.
        this.tv_version.setText("当前版本:" + AppUtils.getVerName(this));
        // Multiplying before dividing keeps precision in integer math: a width of 1080 gives
        // 1080*9 = 9720, and 9720/16 = 607 after truncation.
        this.videoHeight = (ScreenUtils.getScreenWidth(this) * 9) / 16;
        ViewUtils.instance().setViewH(this.videoView, this.videoHeight);
        this.videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // The background is cleared only once the first frame has been drawn.
                            GuidePageActivity.this.videoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        // Returning true tells MediaPlayer that this info event was handled.
                        return true;
                    }
                });
            }
        });
        // Places the video surface above the window, so it is not drawn behind the activity's
        // other content.
        this.videoView.setZOrderOnTop(true);
        this.videoView.setVideoURI(Uri.parse("android.resource://com.galdavik.mychild/2131623936"));
        this.videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.videoView != null) {
            // The listeners and the URI are set again here, and start() restarts the video each
            // time the activity resumes, including the first resume right after onCreate.
            this.videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
            this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                GuidePageActivity.this.videoView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            return true;
                        }
                    });
                }
            });
            this.videoView.setZOrderOnTop(true);
            this.videoView.setVideoURI(Uri.parse("android.resource://com.galdavik.mychild/2131623936"));
            this.videoView.start();
        }
    }
}
