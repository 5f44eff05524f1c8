/*
 * Robolectric tests that open stories from the home feed and from a story's page, then check what
 * follows: the mobile-data warning, the player screen, the backend's play counts, the buy dialog
 * or login for locked stories, likes, and the play-all queue. Small helpers, also used by
 * StoryListJobTest, find list rows by position, answer the latest dialog and read a track's
 * play_number from the backend store. Screens start from HomeFeedJobTest.home(), and albumPage()
 * goes one step further onto a story page.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.HomeFeedJobTest.home;
import static com.galdavik.mychild.HomeFeedJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galdavik.mychild.activity.BuyActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.activity.home.MyVideoPlayActivity;
import com.galdavik.mychild.activity.home.StoryGradeActivity;
import com.galdavik.mychild.music.service.AudioPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Opening a story (audio, video, locked), a story's page and its tracks, and playing all its tracks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class StoryJobTest extends DeviceTestBase {

    /** The row or card at that position of a list on the screen. */
    static View item(Activity screen, int list, int position) {
        // Finds the list by id on the screen and defers to the RecyclerView overload.
        return item(screen.findViewById(list), position);
    }

    static View item(RecyclerView list, int position) {
        // findViewByPosition finds only rows that are laid out, so an off-screen position gives
        // null; callers scroll first when the row may be far down.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The dialog shown last: its message, after which the given button is tapped. */
    static String answer(int button) throws Exception {
        // Reads the message first, then taps the given button and lets 300 ms pass for whatever
        // the tap starts; the returned message lets tests assert which dialog it was.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
        dialog.findViewById(button).performClick();
        pass(300);
        return message;
    }

    static int plays(String track) throws Exception {
        // The count lives in the backend's tracks table, looked up by id, so play tests read it
        // before and after a tap and compare.
        return AppHost.backend().store().find("tracks", "id", track).get("play_number").getAsInt();
    }

    @Test
    public void anAudioStoryPlaysAfterTheMobileDataWarning() throws Exception {
        Activity index = home();
        int before = plays("112");

        // Card 0 of the second list is an audio story; its tap first raises the mobile-data
        // warning, which must be confirmed before anything plays.
        item(index, R.id.rv_ten_model_2, 0).findViewById(R.id.iv_story).performClick();
        assertEquals("当前为非WiFi网络，继续播放将消耗手机流量", answer(R.id.btn_determine));
        pass(1000);

        // Only after the confirm and 1000 ms does the player screen appear, with the story's track
        // playing.
        assertTrue(follow(index) instanceof MusicPlayActive);
        assertEquals("司马光砸缸", AudioPlayer.get().getPlayMusic().getName());
        assertTrue(AudioPlayer.get().isPlaying());
        // the card's play is counted on the story's own track
        assertEquals(before + 1, plays("112"));
    }

    @Test
    public void aVideoStoryOpensItsPageAndItsVideoThePlayer() throws Exception {
        Activity index = home();
        int before = plays("105");

        // Card 3 of the first list opens the story page, whose first row is the video; tapping it
        // starts MyVideoPlayActivity with the video's url.
        item(index, R.id.rv_ten_model_1, 3).findViewById(R.id.iv_story).performClick();
        Activity story = follow(index);
        assertEquals("小猫钓鱼", text(story, R.id.tv_story_name));
        item(story, R.id.recyclerView, 0).performClick();

        Intent video = shadowOf(story).getNextStartedActivity();
        assertEquals(MyVideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://media.example/media/video1.mp4", video.getStringExtra("url"));
        pass(500);
        // Two plays are recorded on track 105 by the time the video opens, one more than the
        // single tap counts in the audio test.
        assertEquals(before + 2, plays("105"));
    }

    @Test
    public void aLockedStoryLeadsToTheBuyDialogOrToLogin() throws Exception {
        Activity index = home();
        // Card 0 of the same list is locked; signed out, the tap goes straight to login without
        // any dialog.
        item(index, R.id.rv_ten_model_1, 0).findViewById(R.id.iv_story).performClick();
        assertTrue(follow(index) instanceof LoginActive);

        // After signing in, the home screen is opened again, and the same tap now asks whether to
        // buy; confirming starts BuyActive with id 102 and type 4.
        HomeFeedJobTest.signedIn();
        index = home();
        item(index, R.id.rv_ten_model_1, 0).findViewById(R.id.iv_story).performClick();
        pass(1000);
        assertEquals("该内容需要购买后才能观看，是否前往购买？", answer(R.id.btn_determine));

        Intent buy = shadowOf(index).getNextStartedActivity();
        assertEquals(BuyActive.class.getName(), buy.getComponent().getClassName());
        assertEquals("102", buy.getExtras().getString("id"));
        assertEquals("4", buy.getExtras().getString("type"));
    }

    /** 西游记, the second large card of the 精品推荐 module. */
    static Activity albumPage() throws Exception {
        // iv_model_ten_img2 is the module's second large card; the 500 ms let the story page load
        // before callers read it.
        Activity index = home();
        index.findViewById(R.id.iv_model_ten_img2).performClick();
        Activity story = follow(index);
        assertTrue(story instanceof StoryGradeActivity);
        pass(500);
        return story;
    }

    @Test
    public void aStoryPageShowsItsTagsTextAndTracksAndPlaysOne() throws Exception {
        // Signing in first lets the like button on the page record a like for this user.
        int me = HomeFeedJobTest.signedIn();
        Activity story = albumPage();

        assertEquals("西游记", text(story, R.id.tv_story_name));
        // The total counts four tracks, though not all of them can be played, as the later taps
        // show.
        assertEquals("共4首", text(story, R.id.tv_total_num));
        List<String> texts = AppHost.texts(story);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("3-6岁", "大班", "西游记 第一回", "西游记 动画")));
        assertEquals("孙悟空保护唐僧去西天取经。\n\n一路上降妖除魔。", text(story, R.id.tv_desc).trim());
        story.findViewById(R.id.tv_like).performClick();
        pass(1000);
        assertTrue(HomeFeedJobTest.liked(me, "106"));

        int before = plays("107");
        // Row 1 is the second track; its tap goes through the same data warning, then plays it and
        // adds one to track 107's count.
        item(story, R.id.recyclerView, 1).performClick();
        answer(R.id.btn_determine);
        pass(1000);
        assertTrue(follow(story) instanceof MusicPlayActive);
        assertEquals("西游记 第二回", AudioPlayer.get().getPlayMusic().getName());
        assertTrue(AudioPlayer.get().isPlaying());
        assertEquals(before + 1, plays("107"));
        // Read after the play, the row's length label shows 00:30.
        assertEquals("00:30", ((TextView) item(story, R.id.recyclerView, 1).findViewById(R.id.tv_audio_length)).getText().toString());

        // 第三回 is not bought: its row comes without media, and a tap plays nothing (on Wi-Fi, which plays at once)
        AppHost.network(ConnectivityManager.TYPE_WIFI);
        item(story, R.id.recyclerView, 2).performClick();
        pass(1000);
        assertEquals("西游记 第二回", AudioPlayer.get().getPlayMusic().getName());

        // another story's page opened and closed in between leaves this page's like with this story
        AppHost.launch(StoryGradeActivity.class, new Intent().putExtra("storyId", "100")).finish();
        pass(500);
        story.findViewById(R.id.tv_like).performClick();
        pass(1000);
        assertFalse(HomeFeedJobTest.liked(me, "106"));
        assertFalse(HomeFeedJobTest.liked(me, "100"));
    }

    @Test
    public void playAllQueuesTheTracksThatMayBeHeard() throws Exception {
        Activity story = albumPage();

        // One tap shows both toasts: the paid track is refused and the rest are added. After the
        // confirm, the queue holds the playable items in page order and starts with the first.
        story.findViewById(R.id.tv_play_all).performClick();
        assertTrue(ShadowToast.showedToast("付費歌曲無法加入歌單"));
        assertTrue(ShadowToast.showedToast("已添加到播放列表"));
        answer(R.id.btn_determine);
        pass(1000);

        List<String> queue = new ArrayList<>();
        for (com.galdavik.lib.bean.TemporaryMusicBean track : AudioPlayer.get().getMusicList()) {
            queue.add(track.getName());
        }
        // The row that is not bought is absent, so four tracks on the page become three in the
        // queue.
        assertEquals("[西游记 第一回, 西游记 第二回, 西游记 动画]", queue.toString());
        assertEquals("西游记 第一回", AudioPlayer.get().getPlayMusic().getName());
        assertTrue(AudioPlayer.get().isPlaying());
    }
}
