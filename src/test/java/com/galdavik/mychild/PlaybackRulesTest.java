/*
 * Checks the player's queue rules against a three-track queue that started() builds from backend
 * tracks 1, 2 and 3: skipping forward and back in each play mode, keeping the queue free of
 * duplicates and keeping the current track through adds, inserts and deletes, and cancelling,
 * moving and firing the sleep timer. Each test begins with track 1 (小兔子乖乖) playing. Each test ends
 * in processEnds(), which resets the timer before the host process is torn down.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.PlaybackJobTest.listen;
import static com.galdavik.mychild.PlaybackJobTest.playing;
import static com.galdavik.mychild.PlaybackJobTest.playsWhatItShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.util.Preferences;
import com.galdavik.mychild.music.enums.PlayModeEnum;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.galdavik.mychild.music.service.QuitTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that playback, the queue and the sleep timer rest on: next and previous in each play mode, and the sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    @Before
    public void started() throws Exception {
        AppHost.mediaLoads(30000);
        HomeFeedJobTest.home();
        List<TemporaryMusicBean> queue = new ArrayList<>();
        // Ids 1 to 3 in this order give queue positions 0 to 2 the names the tests expect;
        // resource_music_id is set equal to id.
        for (String id : new String[]{"1", "2", "3"}) {
            com.google.gson.JsonObject t = AppHost.backend().store().find("tracks", "id", id);
            TemporaryMusicBean track = new TemporaryMusicBean();
            track.setId(id);
            track.setResource_music_id(id);
            track.setName(t.get("name").getAsString());
            track.setMusic_path(t.get("music_path").getAsString());
            queue.add(track);
        }
        // AddAll and then playPause start position 0. The assertion two lines down stops a test
        // early if that start failed, so no later check runs on a silent player.
        AudioPlayer.get().AddAll(queue);
        AudioPlayer.get().playPause();
        listen(100);
        assertEquals("小兔子乖乖", playing());
    }

    @After
    public void processEnds() throws Exception {
        // The listener is cleared before the cancelling start(0), so that cancel reports to no
        // list left over from a test, and a timer still pending from the sleep-timer test cannot
        // fire after it.
        QuitTimer.get().setOnTimerListener(null);
        QuitTimer.get().start(0);
        AppHost.processEnds();
    }

    /**
     * Moves one track forward (next true) or back. After a 100 ms listen it checks the expected
     * name is current, the player reports playing, and playsWhatItShows holds.
     */
    static void step(boolean next, String expected) {
        if (next) {
            AudioPlayer.get().next();
        } else {
            AudioPlayer.get().prev();
        }
        listen(100);
        assertEquals(expected, playing());
        assertTrue(AudioPlayer.get().isPlaying());
        playsWhatItShows();
    }

    @Test
    public void nextAndPreviousFollowThePlayMode() {
        // in order, round past either end
        step(true, "三只小猪");
        // After the first step to track 2, the default order runs 2 → 3, wraps to 1, then prev
        // wraps back to 3 and goes on to 2.
        step(true, "龟兔赛跑");
        step(true, "小兔子乖乖");
        step(false, "龟兔赛跑");
        step(false, "三只小猪");

        // one track over and over, also when it ends
        Preferences.savePlayMode(PlayModeEnum.SINGLE.value());
        // In SINGLE mode the current track, 三只小猪, stays current whichever way the user skips.
        step(true, "三只小猪");
        step(false, "三只小猪");
        // 30500 ms is more than the 30000 given to AppHost.mediaLoads in started(), so this listen
        // covers the track ending in SINGLE mode.
        listen(30500);
        assertEquals("三只小猪", playing());
        assertTrue(AudioPlayer.get().isPlaying());

        // any track of the queue
        Preferences.savePlayMode(PlayModeEnum.SHUFFLE.value());
        List<String> names = Arrays.asList("小兔子乖乖", "三只小猪", "龟兔赛跑");
        // Six random picks cannot show spread. The loop only checks that each pick is a queued
        // name, and it uses the name as the failure message.
        for (int i = 0; i < 6; i++) {
            AudioPlayer.get().next();
            listen(100);
            assertTrue(playing(), names.contains(playing()));
            playsWhatItShows();
        }
    }

    @Test
    public void theSleepTimerCanBeCancelledOrMovedAndStopsAPausedPlayerToo() {
        // Collects every value the timer reports; only the last one is checked.
        List<Long> told = new ArrayList<>();
        QuitTimer.get().setOnTimerListener(told::add);
        QuitTimer.get().start(60000);
        // start(0) cancels the 60000 ms timer and reports 0. At 61000 ms the player is still
        // playing, so the cancelled timer never fired.
        QuitTimer.get().start(0);
        assertEquals(Long.valueOf(0), told.get(told.size() - 1));
        listen(61000);
        assertTrue(AudioPlayer.get().isPlaying());

        QuitTimer.get().start(60000);
        // The second start replaces the first: at 61000 ms the 60000 ms timer would have fired,
        // yet the player still plays.
        QuitTimer.get().start(120000);
        listen(61000);
        assertTrue(AudioPlayer.get().isPlaying());
        AudioPlayer.get().playPause();
        assertTrue(AudioPlayer.get().isPausing());
        // Paused at 61000 ms, another 60000 ms brings the total to 121000, past the 120000
        // deadline. The paused player goes idle, and the timer's last report is 0.
        listen(60000);
        assertTrue(AudioPlayer.get().isIdle());
        assertEquals(Long.valueOf(0), told.get(told.size() - 1));
    }

    static String queue() {
        List<String> names = new ArrayList<>();
        for (TemporaryMusicBean track : AudioPlayer.get().getMusicList()) {
            names.add(track.getName());
        }
        return names.toString();
    }

    @Test
    public void theQueueHoldsATrackOnceAndKeepsTheCurrentOneThroughChanges() {
        // a queued track played again from a list moves to the end instead of being listed twice
        TemporaryMusicBean again = new TemporaryMusicBean();
        TemporaryMusicBean first = AudioPlayer.get().getMusicList().get(0);
        // A fresh bean with the first track's fields, not the queued object itself, so the queue
        // has to recognise the track by its values.
        again.setId(first.getId());
        again.setResource_music_id(first.getResource_music_id());
        again.setName(first.getName());
        again.setMusic_path(first.getMusic_path());
        AudioPlayer.get().addAndPlay(again);
        listen(100);
        // [1, 2, 3] becomes [2, 3, 1]: the copy of track 1 leaves position 0 for the end, and it
        // is the one played.
        assertEquals("[三只小猪, 龟兔赛跑, 小兔子乖乖]", queue());
        assertEquals("小兔子乖乖", playing());

        // the track playing is not queued after itself; a row before it goes without stopping it
        AudioPlayer.get().addNext(again);
        assertEquals("[三只小猪, 龟兔赛跑, 小兔子乖乖]", queue());
        AudioPlayer.get().delete(0);
        assertEquals("[龟兔赛跑, 小兔子乖乖]", queue());
        assertEquals("小兔子乖乖", playing());
        playsWhatItShows();
        assertTrue(AudioPlayer.get().isPlaying());

        // a tap while a track is still loading cancels it
        AudioPlayer.get().next();
        // next() followed at once by playPause, with no listen between, taps the track while it is
        // still loading; the player must end idle rather than playing.
        AudioPlayer.get().playPause();
        listen(100);
        assertTrue(AudioPlayer.get().isIdle());
    }

    @Test
    public void aTrackInsertedOrDeletedAtTheEndsOfTheQueueKeepsTheOrder() {
        // the first track, inserted while the last plays, goes right after it
        step(true, "三只小猪");
        // Two steps make the last track, 龟兔赛跑 at index 2, current before the insert.
        step(true, "龟兔赛跑");
        TemporaryMusicBean first = AudioPlayer.get().getMusicList().get(0);
        TemporaryMusicBean again = new TemporaryMusicBean();
        again.setId(first.getId());
        again.setResource_music_id(first.getResource_music_id());
        again.setName(first.getName());
        again.setMusic_path(first.getMusic_path());
        // insertPlay takes the copy of track 1 out of position 0, puts it right after the current
        // last track and plays it, giving [2, 3, 1].
        AudioPlayer.get().insertPlay(again);
        listen(100);
        assertEquals("[三只小猪, 龟兔赛跑, 小兔子乖乖]", queue());
        assertEquals("小兔子乖乖", playing());

        // the first track deleted while it plays: the one that followed it plays
        step(true, "三只小猪");
        // The step above wrapped from index 2 to 三只小猪 at index 0. Deleting that playing row hands
        // playback to 龟兔赛跑, which moves up to index 0.
        AudioPlayer.get().delete(0);
        listen(100);
        assertEquals("[龟兔赛跑, 小兔子乖乖]", queue());
        assertEquals("龟兔赛跑", playing());
    }
}
