/*
 * Drives two video flows under Robolectric on a fixed 411x820 dp screen: playing a story's clip in
 * the in-app player while background audio pauses, and opening a post's video in an outside
 * player. The first test walks from the home feed to a story and then to the player, and checks
 * the cache state, seeking, pausing, full screen, the cast list and leaving. The second signs in,
 * opens the feed's teacher tab and checks the intent that was started. Both helpers read
 * Robolectric shadows of the latest drawable or popup, so they must run right after the action
 * that produced it.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.HomeFeedJobTest.text;
import static com.galdavik.mychild.PlaybackJobTest.listen;
import static com.galdavik.mychild.StoryJobTest.answer;
import static com.galdavik.mychild.StoryJobTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdavik.mychild.activity.home.MyVideoPlayActivity;
import com.galdavik.mychild.music.service.AudioPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Watching a video through the cache and casting it; a post's video full screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class VideoJobTest extends DeviceTestBase {

    /**
     * Returns the resource id that the view's current drawable was created from, as Robolectric
     * records it, so a check can compare it with R.drawable ids instead of bitmaps.
     */
    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Lists the row texts of the application's most recently shown popup, in child order. It
     * throws a NullPointerException if no popup has been shown, and a ClassCastException if a row
     * is not a TextView. Callers compare the result through List.toString, which gives the form
     * "[a, b]".
     */
    static List<String> popupItems() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = window.getContentView().findViewById(R.id.popup_ll_items);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            out.add(((TextView) items.getChildAt(i)).getText().toString());
        }
        return out;
    }

    @Test
    public void aVideoPlaysThroughTheCacheAndFindsNoScreenToCastTo() throws Exception {
        // Starts audio from a home-feed story and confirms it, so that a later check can show that
        // opening a video pauses it.
        Activity index = HomeFeedJobTest.home();
        item(index, R.id.rv_ten_model_2, 0).findViewById(R.id.iv_story).performClick();
        answer(R.id.btn_determine);
        pass(1000);
        follow(index);
        assertTrue(AudioPlayer.get().isPlaying());

        item(index, R.id.rv_ten_model_1, 3).findViewById(R.id.iv_story).performClick();
        Activity story = follow(index);
        item(story, R.id.recyclerView, 0).performClick();
        Activity video = follow(story);
        assertTrue(video instanceof MyVideoPlayActivity);
        // Entering the player must pause the running audio and take a wake lock; both are checked
        // before any surface exists.
        assertTrue(AudioPlayer.get().isPausing());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The clip's length is checked only after the surface is ready and the wait.
        AppHost.surfaceReady(video.findViewById(R.id.surfaceView));
        pass(1500);
        assertEquals("00:30", text(video, R.id.tv_end_time));
        // the cache has fetched the whole clip from the media host
        assertEquals(R.drawable.ic_cloud_done, icon(video.findViewById(R.id.cacheStatusImageView)));
        SeekBar bar = video.findViewById(R.id.tv_progess);
        // Progress moves in the same unit as listen's argument, as these checks show. After
        // listen(10000) it is at+10000. Forward adds 10000 and another 600 elapse, giving
        // at+20600. Backward takes 10000 off and 600 elapse, giving at+11200. Each check allows
        // 600 either way for timing.
        int at = bar.getProgress();
        listen(10000);
        assertEquals(at + 10000, bar.getProgress(), 600);
        video.findViewById(R.id.tv_forward).performClick();
        listen(600);
        assertEquals(at + 20600, bar.getProgress(), 600);
        video.findViewById(R.id.tv_backward).performClick();
        listen(600);
        assertEquals(at + 11200, bar.getProgress(), 600);
        // Pausing freezes the start-time label: the text read now must still be there after three
        // seconds of listening, and the button shows the play icon.
        video.findViewById(R.id.playOrPause).performClick();
        String paused = text(video, R.id.tv_start_time);
        listen(3000);
        assertEquals(paused, text(video, R.id.tv_start_time));
        assertEquals(android.R.drawable.ic_media_play, icon(video.findViewById(R.id.playOrPause)));
        // the surface is made again, as when the screen shows once more: the prepared video is not prepared again
        AppHost.surfaceReady(video.findViewById(R.id.surfaceView));
        pass(1500);
        assertEquals(paused, text(video, R.id.tv_start_time));
        assertEquals(android.R.drawable.ic_media_play, icon(video.findViewById(R.id.playOrPause)));

        // Full screen asks for landscape. The first back leaves full screen and returns to
        // portrait instead of closing; only the later back closes the player.
        video.findViewById(R.id.iv_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        video.findViewById(R.id.iv_back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());

        // no receiver on this network: the list offers only another search
        video.findViewById(R.id.iv_for_screen).performClick();
        pass(300);
        assertEquals("[正在搜索设备..., 重新搜索]", popupItems().toString());
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) window.getContentView().findViewById(R.id.popup_ll_items)).getChildAt(1).performClick();
        pass(300);
        assertTrue(ShadowToast.showedToast("正在搜索..."));
        assertEquals("[正在搜索设备..., 重新搜索]", popupItems().toString());
        assertEquals(View.GONE, video.findViewById(R.id.ll_controller).getVisibility());

        // With the cast list still up, back closes the player itself.
        video.findViewById(R.id.iv_back).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void aPostsVideoOpensFullScreenWithTheFloatingButtonHidden() throws Exception {
        // Overlays are allowed first so the floating playback button can show over the feed; its
        // visibility is checked before and after the video opens.
        AppHost.overlaysAllowed();
        Activity feed = WorksJobTest.openFeed("13800000001", "123456");
        View button = PlaybackJobTest.floatingButton();
        assertEquals(View.VISIBLE, button.getVisibility());

        // Tab 2 lists teachers' posts; the row is found by its text and its play icon is clicked.
        WorksJobTest.row(WorksJobTest.tab(feed, 2), "大班的孩子们在排练新年合唱").findViewById(R.id.iv_start_video).performClick();
        // The video goes to an outside player through a view intent with a video MIME type and the
        // post's media address, and the floating button is hidden at that point.
        Intent player = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        assertEquals("http://media.example/media/video1.mp4", player.getDataString());
        assertEquals(View.GONE, button.getVisibility());
    }
}
