/*
 * Exercises the music player from the user's side. Each test opens the 西游记 album, starts playback
 * with the app's own buttons, then drives the AudioPlayer singleton through clicks, media-button
 * broadcasts, raw touches and simulated time. nowPlaying chains the album page, the play-all
 * confirmation, the optional mobile-data prompt and the screen that follows. Time moves two ways:
 * listen advances the main looper's clock so the shadow MediaPlayer reaches positions and
 * completes tracks, while AppHost.pass waits for the app's other work. The QuitTimer singleton
 * outlives a test, so @After resets it.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.HomeFeedJobTest.text;
import static com.galdavik.mychild.StoryJobTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.activity.StaticMusicListActive;
import com.galdavik.mychild.db.entity.TemporaryMusicInfo;
import com.galdavik.mychild.db.operation.TemporaryMusicOperation;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.galdavik.mychild.music.service.QuitTimer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Now playing, the sleep timer, the queue and play modes, and playing a track next. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class PlaybackJobTest extends DeviceTestBase {

    /**
     * Restarts the shared sleep timer with a zero length after every test. A countdown set by the
     * sleep-timer test would otherwise keep running on the singleton.
     */
    @After
    public void timerEnds() {
        QuitTimer.get().start(0);
    }

    /** The album 西游记's playable tracks queued by its play-all, and the now-playing screen they open. */
    static Activity nowPlaying() throws Exception {
        Activity story = StoryJobTest.albumPage();
        // Play all first raises a confirmation, and btn_determine accepts it so the album's
        // playable tracks are queued.
        story.findViewById(R.id.tv_play_all).performClick();
        answer(R.id.btn_determine);
        pass(1000);
        // the track playing, tapped on the album's list, opens its now-playing screen
        StoryJobTest.item(story, R.id.recyclerView, 0).performClick();
        goOn();
        // follow returns the activity the album page started, which must be the now-playing
        // screen. The last wait lets that screen catch up with the player.
        Activity playing = follow(story);
        assertTrue(playing instanceof MusicPlayActive);
        pass(1000);
        return playing;
    }

    /** The mobile-data warning, when the app shows it before a play: play on. */
    static void goOn() throws Exception {
        Dialog shown = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that was already dismissed, so isShowing keeps goOn
        // from answering a stale one.
        if (shown != null && shown.isShowing()) {
            answer(R.id.btn_determine);
        }
    }

    /** Time goes by on the device while the player plays. */
    static void listen(long millis) {
        // idleFor moves the looper's fake clock forward and runs each task that falls due in that
        // span. This is how the shadow MediaPlayer advances its position and fires completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String playing() {
        return AudioPlayer.get().getPlayMusic().getName();
    }

    static void mediaButton(int key) {
        // Only a key release is sent. Idling afterwards lets the receiver handle it before the
        // caller asserts.
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, key));
        RuntimeEnvironment.getApplication().sendBroadcast(press);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nowPlayingPlaysPausesSeeksAndSteps() throws Exception {
        Activity screen = nowPlaying();
        assertEquals("西游记 第一回", text(screen, R.id.tv_name));
        assertEquals("石猴出世", text(screen, R.id.tv_desc));
        assertEquals("00:30", text(screen, R.id.tv_total_time));
        assertTrue(AudioPlayer.get().isPlaying());
        SeekBar bar = screen.findViewById(R.id.sb_progress);
        listen(2000);
        // Two seconds of listening must move the bar at least 1500 ms; the slack covers playback
        // start-up. The progress value is the failure message.
        assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() >= 1500);

        screen.findViewById(R.id.iv_play).performClick();
        assertTrue(AudioPlayer.get().isPausing());
        // When paused, the play button shows as unselected.
        assertFalse(screen.findViewById(R.id.iv_play).isSelected());
        screen.findViewById(R.id.iv_play).performClick();
        assertTrue(AudioPlayer.get().isPlaying());

        // the person drags the bar to 0:25: the track goes on from there and ends 5 s later
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is called by hand around setProgress, as a real drag would call it, so the
        // seek is applied on release.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(25000);
        drag.onStopTrackingTouch(bar);
        assertEquals("00:25", text(screen, R.id.tv_current_time));
        // 25 s into a 30 s track leaves 5 s. Listening 5.5 s covers that with margin, and in the
        // default order mode completion moves on to the second track.
        listen(5500);
        assertEquals("西游记 第二回", playing());
        // The title on screen updates only after the player has switched.
        pass(500);
        assertEquals("西游记 第二回", text(screen, R.id.tv_name));

        // Next from the second track reaches the third, and two prevs step back to the first.
        screen.findViewById(R.id.iv_next).performClick();
        assertEquals("西游记 动画", playing());
        screen.findViewById(R.id.iv_prev).performClick();
        screen.findViewById(R.id.iv_prev).performClick();
        assertEquals("西游记 第一回", playing());

        // the headset's buttons
        listen(1000);
        // KEYCODE_MEDIA_NEXT advances one track. KEYCODE_HEADSETHOOK then toggles playback, here
        // pausing it.
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("西游记 第二回", playing());
        listen(1000);
        mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(AudioPlayer.get().isPausing());
    }

    @Test
    public void aTrackWhoseLengthCannotBeReadShowsNoLengthNotTheLastOnes() throws Exception {
        Activity screen = nowPlaying();
        assertEquals("00:30", text(screen, R.id.tv_total_time));
        // the player opens the next track, but the screen can't read its length from it again
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.addException(source, new IOException("unreadable"));
            return new ShadowMediaPlayer.MediaInfo(30000, 50);
        });
        screen.findViewById(R.id.iv_next).performClick();
        pass(1000);
        assertEquals("西游记 第二回", text(screen, R.id.tv_name));
        // The length falls back to 00:00 instead of keeping the previous track's 00:30.
        assertEquals("00:00", text(screen, R.id.tv_total_time));
    }

    @Test
    public void theFloatingButtonOpensNowPlaying() throws Exception {
        AppHost.overlaysAllowed();
        Activity index = HomeFeedJobTest.home();
        View button = floatingButton();
        // With nothing played yet, tapping the floating button starts no activity.
        tap(button);
        assertEquals(null, shadowOf(index).getNextStartedActivity());

        Activity playing = nowPlaying();
        // The button hides while the now-playing screen is up. Back on home it shows again and
        // opens that screen.
        assertEquals(View.GONE, button.getVisibility());
        playing.finish();
        index = HomeFeedJobTest.home();
        assertEquals(View.VISIBLE, button.getVisibility());
        tap(button);
        assertTrue(follow(index) instanceof MusicPlayActive);
    }

    static View floatingButton() {
        // The button is looked for among the views the shadow window manager holds. The first
        // AVCallFloatView found is returned, and finding none fails the test.
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (v instanceof com.galdavik.mychild.floatwindow.AVCallFloatView) {
                return v;
            }
        }
        throw new AssertionError("no floating button");
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart with no move, so the view gets a plain tap
        // through its touch handling. Idling then runs whatever the tap posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSleepTimerStopsPlaybackWhenItRunsOut() throws Exception {
        Activity screen = nowPlaying();
        screen.findViewById(R.id.tv_timing).performClick();
        AlertDialog timers = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 in the timer list is the 10-minute choice, as the toast that follows
        // confirms.
        timers.getListView().performItemClick(null, 1, 1);
        assertTrue(ShadowToast.showedToast("10分钟后停止播放"));
        listen(60000);
        // After one minute the label has counted down to 09:00.
        assertEquals("09:00", text(screen, R.id.tv_timing));
        // the queue plays on from track to track until the timer runs out
        listen(8 * 60000);
        assertTrue(AudioPlayer.get().isPlaying());
        listen(60000);
        // The tenth minute ends the timer: the player goes idle, the label clears and the play
        // button is unselected.
        assertTrue(AudioPlayer.get().isIdle());
        assertEquals("", text(screen, R.id.tv_timing));
        assertFalse(screen.findViewById(R.id.iv_play).isSelected());
    }

    /** The names in the queue screen's rows. */
    static List<String> rows(Activity queue) {
        List<String> names = new ArrayList<>();
        RecyclerView list = queue.findViewById(R.id.recyclerView);
        // Reads each row's tv_name for every adapter position, in order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) StoryJobTest.item(list, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** What the player has been given to play is the track the queue says plays. */
    static void playsWhatItShows() {
        // The track's path is wrapped with DataSource.toDataSource so it compares equal to what
        // the shadow MediaPlayer recorded.
        assertEquals(DataSource.toDataSource(AudioPlayer.get().getPlayMusic().getMusic_path()),
                shadowOf(AudioPlayer.get().getMediaPlayer()).getDataSource());
    }

    @Test
    public void theQueuePlaysAnyOfItsTracksSwitchesModeAndDeletes() throws Exception {
        Activity player = nowPlaying();
        player.findViewById(R.id.iv_menu).performClick();
        Activity queue = follow(player);
        assertTrue(queue instanceof StaticMusicListActive);
        assertEquals("[西游记 第一回, 西游记 第二回, 西游记 动画]", rows(queue).toString());
        // Only the playing row shows iv_music_status, and here that is the first.
        assertEquals(View.VISIBLE, StoryJobTest.item(queue, R.id.recyclerView, 0).findViewById(R.id.iv_music_status).getVisibility());

        // StoryJobTest.plays gives the count for "107"; tapping a queue row must add exactly one.
        int before = StoryJobTest.plays("107");
        StoryJobTest.item(queue, R.id.recyclerView, 1).performClick();
        goOn();
        pass(1000);
        assertEquals("西游记 第二回", playing());
        assertEquals(before + 1, StoryJobTest.plays("107"));
        assertEquals(View.VISIBLE, StoryJobTest.item(queue, R.id.recyclerView, 1).findViewById(R.id.iv_music_status).getVisibility());

        assertEquals("顺序播放", text(queue, R.id.tv_status));
        // Each tap advances the mode one step, shown in both a toast and the label. Three taps go
        // random, single repeat, then back to order, so the deletion below runs in order mode.
        for (String mode : new String[]{"随机播放", "单曲循环", "顺序播放"}) {
            queue.findViewById(R.id.tv_status).performClick();
            assertEquals(mode, ShadowToast.getTextOfLatestToast());
            assertEquals(mode, text(queue, R.id.tv_status));
        }

        // the track playing is taken out: the one after it plays
        listen(1000);
        // Row 1 is the track playing, and its delete button removes it.
        StoryJobTest.item(queue, R.id.recyclerView, 1).findViewById(R.id.ib_delete).performClick();
        pass(300);
        assertEquals("[西游记 第一回, 西游记 动画]", rows(queue).toString());
        assertEquals("西游记 动画", playing());
        // The player has been given the new track's file, not just a new name.
        playsWhatItShows();
        List<String> kept = new ArrayList<>();
        // The temporary-music table keeps the trimmed queue.
        for (TemporaryMusicInfo track : TemporaryMusicOperation.queryMusicList()) {
            kept.add(track.getName());
        }
        assertEquals("the queue kept for the next start", "[西游记 第一回, 西游记 动画]", kept.toString());

        // Clearing the whole queue asks first, and nifty_button2 confirms. Afterwards the list is
        // empty, the player is idle and both screens close.
        queue.findViewById(R.id.iv_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("清空临时歌单，是否继续？", ((TextView) ask.findViewById(R.id.nifty_message)).getText().toString().trim());
        ask.findViewById(R.id.nifty_button2).performClick();
        assertTrue(AudioPlayer.get().getMusicList().isEmpty());
        assertTrue(AudioPlayer.get().isIdle());
        assertTrue(queue.isFinishing());
        assertTrue(player.isFinishing());
    }

    @Test
    public void aLongQueueScrolledDownToItsLastTrackStaysThere() throws Exception {
        Activity player = nowPlaying();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        for (int i = 0; i < 40; i++) {
            // A Gson round trip copies the playing track, so the id and name set below change only
            // the copy. Ids run from "900" to "9039".
            com.galdavik.lib.bean.TemporaryMusicBean track = gson.fromJson(gson.toJson(AudioPlayer.get().getPlayMusic()), com.galdavik.lib.bean.TemporaryMusicBean.class);
            track.setId("90" + i);
            track.setName("儿歌 " + i);
            AudioPlayer.get().addNext(track);
        }
        player.findViewById(R.id.iv_menu).performClick();
        Activity queue = follow(player);
        pass(1000);
        RecyclerView list = queue.findViewById(R.id.recyclerView);
        // 43 tracks overflow the list, so it can scroll down.
        assertTrue(list.canScrollVertically(1));

        // the user drags the list up till its last track shows
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px above the bottom and moves up 60 px every 16 ms for 60 steps, 3600
        // px in all, then lifts at that point.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 60; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_MOVE, x, y - step * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 61 * 16, MotionEvent.ACTION_UP, x, y - 3600, 0));
        pass(1500);
        // After the wait for any fling, the list must be unable to scroll further down.
        assertFalse(list.canScrollVertically(1));
    }

    @Test
    public void aTrackPlayedNextFollowsTheOnePlaying() throws Exception {
        Activity story = StoryJobTest.albumPage();
        // Tapping row 1 plays only that track, so the queue starts with just the second episode.
        StoryJobTest.item(story, R.id.recyclerView, 1).performClick();
        goOn();
        pass(1000);
        assertEquals("西游记 第二回", playing());

        StoryJobTest.item(story, R.id.recyclerView, 0).findViewById(R.id.iv_more).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The row's more menu offers line_add_music, which queues the first episode right after
        // the one playing without interrupting it.
        menu.getContentView().findViewById(R.id.line_add_music).performClick();
        pass(300);
        List<String> queue = new ArrayList<>();
        for (com.galdavik.lib.bean.TemporaryMusicBean track : AudioPlayer.get().getMusicList()) {
            queue.add(track.getName());
        }
        assertEquals("[西游记 第二回, 西游记 第一回]", queue.toString());
        assertEquals("西游记 第二回", playing());
        // 31 s covers the 30 s track plus a second. After that the added track plays, and it is
        // the source given to the player.
        listen(31000);
        assertEquals("西游记 第一回", playing());
        playsWhatItShows();
    }
}
