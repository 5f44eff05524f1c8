/*
 * Records a voice clip with AudioRecorderButton, keeps the recorded file and starts converting it
 * to MP3, with toasts reporting the result. It then shows the clip length in seconds and sizes a
 * length bar from the screen width. Tapping the clip item plays the kept recording through
 * MediaManager. Recording and storage permissions are checked when the view is built and again
 * before each playback. initScreen runs before the listener is set, because onFinish relies on the
 * two widths.
 */
package com.galdavik.mychild.fragment.course;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.mychild.R;
import com.galdavik.mychild.audio.AudioRecorderButton;
import com.galdavik.mychild.audio.MediaManager;

import java.io.File;

public class AudioHomeworkFragment extends BaseMvpFragment {

    private static final String TAG = "AudioHomeworkFragment";

    /**
     * The last recorded file, replaced on each finish. It stays null until the first recording,
     * and playback does nothing while it is null.
     */
    File flacFile;
    /**
     * Set in initScreen as 70% of the screen width in pixels; the minimum width is 15%.
     */
    private int mMaxIItemWidth;
    private int mMinItemWidth;

    private AudioRecorderButton mAudioRecorderButton;
    RelativeLayout mRlAudioItem;
    TextView mTvSeconds;
    View length;

    public static AudioHomeworkFragment newInstance() {
        Bundle args = new Bundle();
        AudioHomeworkFragment fragment = new AudioHomeworkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initScreen() {
        // 获取屏幕尺寸
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        // For example, a 1080 px wide screen gives 756 for the maximum and 162 for the minimum.
        mMaxIItemWidth = (int) (metrics.widthPixels * 0.7f);// 最长宽度
        mMinItemWidth = (int) (metrics.widthPixels * 0.15f);// 最小宽度
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_audio_homework;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initView(View mContentView) {
        requestPermission();

        initScreen();

        mAudioRecorderButton = mContentView.findViewById(R.id.id_recorder_button);
        mRlAudioItem = mContentView.findViewById(R.id.rl_audio_item);
        mTvSeconds = mContentView.findViewById(R.id.id_recorder_time);
        length = mContentView.findViewById(R.id.id_recorder_length);

        mAudioRecorderButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(float seconds, String filePath) {

                // The original recording is kept for playback, whatever happens with the
                // conversion below.
                flacFile = new File(filePath);
                /**
                 * 转换为 mp3
                 */
                IConvertCallback callback = new IConvertCallback() {
                    @Override
                    public void onSuccess(File convertedFile) {
                        Toast.makeText(getActivity(), "SUCCESS: " + convertedFile.getPath(), Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onFailure(Exception error) {
                        Toast.makeText(getActivity(), "ERROR: " + error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                };

                Toast.makeText(getContext(), "Converting audio file...", Toast.LENGTH_SHORT).show();

                // Conversion runs with the callback above. The converted file is only reported in
                // a toast from onSuccess and is not stored.
                AndroidAudioConverter.with(getContext())
                        .setFile(flacFile)
                        .setFormat(AudioFormat.MP3)
                        .setCallback(callback)
                        .convert();

                // The duration is rounded to whole seconds and followed by a quote mark, so 12.6
                // becomes 13".
                mTvSeconds.setText(Math.round(seconds) + "\"");
                ViewGroup.LayoutParams lp = length.getLayoutParams();
                // Width grows linearly from the minimum and reaches minimum plus maximum at 60
                // seconds. On a 1080 px screen, 30 seconds gives 162 + 756 / 60 × 30 = 540.
                lp.width = (int) (mMinItemWidth + mMaxIItemWidth / 60f * seconds);
            }
        });

        mRlAudioItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
                if (flacFile == null) {
                    return;
                }
                // 播放录音
                MediaManager.playSound(flacFile.getPath(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    }
                });
            }
        });
    }

    @Override
    protected void initLogic() {

    }

    /**
     * If any one of the three permissions is missing, it asks for all three together with request
     * code 1.
     */
    public void requestPermission(){
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }
}
