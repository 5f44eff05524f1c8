/*
 * Turns a press and hold into a voice recording. ACTION_DOWN starts a MediaRecorder writing AAC
 * audio in MPEG-4 to a timestamped file under the cache directory's recorder folder. ACTION_UP
 * stops the recording and reports its length and path to the listener, while ACTION_CANCEL stops
 * it and deletes the file. The fields mMediaRecorder, mFile, mStartTime and isRecording carry one
 * recording from start to stop, and isRecording makes stopRecord ignore any stop that has no
 * successful start before it.
 */
package com.galdavik.mychild.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;
import java.io.IOException;

/**
 * 按住录音的按钮：按下开始录音，松开结束并回调录音时长和文件路径
 */
public class AudioRecorderButton extends Button {
    private static final String TAG = "AudioRecorderButton";

    private static final String TEXT_NORMAL = "按住 说话";
    private static final String TEXT_RECORDING = "松开 结束";

    private MediaRecorder mMediaRecorder;
    private File mFile;
    private long mStartTime;
    private boolean isRecording;
    private AudioFinishRecorderListener mListener;

    /**
     * 录音完成回调
     */
    public interface AudioFinishRecorderListener {
        /**
         * @param seconds  录音时长，单位秒
         * @param filePath 录音文件路径
         */
        void onFinish(float seconds, String filePath);
    }

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(TEXT_NORMAL);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_UP:
                stopRecord(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopRecord(false);
                break;
        }
        // Returning true takes the whole gesture, so UP or CANCEL still arrives here after the
        // finger moves. Other actions only reach the superclass.
        super.onTouchEvent(event);
        return true;
    }

    private void startRecord() {
        File dir = new File(getContext().getCacheDir(), "recorder");
        dir.mkdirs();
        mFile = new File(dir, System.currentTimeMillis() + ".m4a");
        mMediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then format, then encoder and output file,
            // then prepare, then start. Calls out of order throw IllegalStateException.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(mFile.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // 没有录音权限或麦克风被占用
            Log.e(TAG, "start record failed", e);
            // isRecording stays false on this path, so the following UP or CANCEL returns early in
            // stopRecord.
            mMediaRecorder.release();
            mMediaRecorder = null;
            mFile.delete();
            return;
        }
        // The clock starts only after start() succeeds, so setup time is not counted in the
        // reported length.
        mStartTime = System.currentTimeMillis();
        isRecording = true;
        setText(TEXT_RECORDING);
    }

    /**
     * @param finish true 时回调录音结果，false 时丢弃录音
     */
    private void stopRecord(boolean finish) {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        setText(TEXT_NORMAL);
        // Float division keeps fractions, so a hold of 2350 ms reports 2.35 seconds.
        float seconds = (System.currentTimeMillis() - mStartTime) / 1000f;
        boolean recorded = true;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // 按得太短，没有录到数据
            recorded = false;
        }
        // The recorder is released even when stop threw, so the microphone is freed either way.
        mMediaRecorder.release();
        mMediaRecorder = null;
        // A cancelled or empty recording deletes its file. A finished one with no listener set
        // keeps the file and reports nothing.
        if (finish && recorded) {
            if (mListener != null) {
                mListener.onFinish(seconds, mFile.getAbsolutePath());
            }
        } else {
            mFile.delete();
        }
    }
}
