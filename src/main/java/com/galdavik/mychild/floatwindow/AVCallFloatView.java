/*
 * A floating play button that lives in its own window. A touch that stays within the system touch
 * slop counts as a tap and opens the now-playing screen. A larger move drags the button by
 * rewriting the x and y of its window LayoutParams and pushing them to WindowManager. setParams
 * has to be called before the first touch, because every gesture reads mParams.
 */
package com.galdavik.mychild.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.music.service.AudioPlayer;

/**
 * 悬浮的播放按钮：可以拖动，点一下打开正在播放页（MusicPlayActive）。
 * 由 FloatWindowManager 加到 WindowManager 上，拖动时改的是它的 WindowManager.LayoutParams。
 */
public class AVCallFloatView extends FrameLayout {

    /**
     * 应用的 Context，ConfigApplication 启动时设置；打开播放页用它（悬浮窗不属于任何 Activity）
     */
    public static Context mApplicationContext;

    private final WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private final int mTouchSlop;

    /**
     * Finger position in screen coordinates and window position, both taken at ACTION_DOWN; each
     * move is measured from these, not from the previous move, so rounding does not add up.
     */
    private float mDownRawX, mDownRawY;
    private int mDownX, mDownY;
    private boolean mIsDragging;

    public AVCallFloatView(Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater.from(context).inflate(R.layout.float_play_view, this);
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.mParams = params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsDragging = false;
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownX = mParams.x;
                mDownY = mParams.y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // Nothing moves until the finger passes the slop on either axis; after that,
                // dragging stays on for the rest of the gesture. Example: with a slop of 24, dx 10
                // and dy 30 starts a drag because dy is not under 24.
                if (!mIsDragging && Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
                    break;
                }
                mIsDragging = true;
                // New position is the position at down plus the total finger travel; a window at x
                // 500 with dx -120 moves to 380.
                mParams.x = mDownX + (int) dx;
                mParams.y = mDownY + (int) dy;
                mWindowManager.updateViewLayout(this, mParams);
                break;
            case MotionEvent.ACTION_UP:
                // 没拖动过就算点击
                if (!mIsDragging) {
                    openPlayer();
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so this view receives the whole gesture from down to up.
        return true;
    }

    /**
     * 播放列表里有歌时打开正在播放页
     */
    private void openPlayer() {
        // Uses the view's own context when the application context was never set.
        Context context = mApplicationContext != null ? mApplicationContext : getContext();
        if (AudioPlayer.get().getPlayMusic() == null) {
            Toast.makeText(context, "暂无播放的音乐", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, MusicPlayActive.class);
        // NEW_TASK is needed because the start comes from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
