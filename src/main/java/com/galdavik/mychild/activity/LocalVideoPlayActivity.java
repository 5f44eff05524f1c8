/*
 * Plays a local video file whose path arrives in the intent extra url, using a VideoView with the
 * standard MediaController. Leaving by the back row, pressing the back key and reaching the end of
 * playback all call mEcrypt, which re-encrypts the file through FileEnDecryptManager. The
 * encryption state is read from and written to the static downloadInfo of MyOfflineVideoFragment.
 */
package com.galdavik.mychild.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.home.MyOfflineVideoFragment;
import com.galdavik.mychild.video.FileEnDecryptManager;

public class LocalVideoPlayActivity extends AppCompatActivity {

        private VideoView videoView;
        private LinearLayout mLlBack;

    private String url ;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_local_video_play);

            url = getIntent().getStringExtra("url");
            videoView = (VideoView) findViewById(R.id.videoView);
            mLlBack = (LinearLayout) findViewById(R.id.ll_back);

            MediaController controller = new MediaController(this);
            videoView.setMediaController(controller);
            videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
            videoView.setVideoPath(url);
            videoView.start();

            mLlBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEcrypt(url);
                    finish();
                }
            });
        }

    /**
     * 视频加密
     */
    private void mEcrypt(final String url) {
        // A status of 1 marks the file as encrypted. It is set before InitEncrypt runs, so if
        // playback ends and the user then leaves, the file is encrypted only once. Both
        // downloadInfo and its status must be non-null here, because they are dereferenced.
        if (!MyOfflineVideoFragment.downloadInfo.getEncryptStatus().equals("1")) {
            MyOfflineVideoFragment.downloadInfo.setEncryptStatus("1");
            FileEnDecryptManager.getInstance().InitEncrypt(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key encrypts first, then passes the event to super, which handles back in the
        // usual way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mEcrypt(url);
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //播放完成回调
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            mEcrypt(url);
        }
    }

}
