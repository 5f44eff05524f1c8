/*
 * Drives the playlist screens on a phone-sized configuration: creating, renaming and deleting a
 * playlist, adding an album track to one, playing a playlist, and removing and adding tracks in
 * edit mode. sheet() seeds playlists straight into the backend store. Assertions read those store
 * rows back, so each step's effect on the server side is checked next to what the screens show.
 * The static helpers wrap the repeated gestures (the toolbar's right button, a popup item, the
 * confirm dialog, a row's text), and each waits with pass() so loads settle before the next read.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.AppHost.type;
import static com.galdavik.mychild.HomeFeedJobTest.text;
import static com.galdavik.mychild.PlaybackJobTest.goOn;
import static com.galdavik.mychild.PlaybackJobTest.playing;
import static com.galdavik.mychild.StoryJobTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdavik.mychild.activity.AddMusicActive;
import com.galdavik.mychild.activity.BuyActive;
import com.galdavik.mychild.activity.MusicFileListActive;
import com.galdavik.mychild.activity.MusicListActive;
import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.activity.OpMusicFileListActive;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** My playlists: adding a track to one, listening to one, removing and adding tracks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class PlaylistJobTest extends DeviceTestBase {

    /** A playlist of the user's, with those tracks, in the stand-in's state. */
    static JsonObject sheet(int user, String name, String... tracks) throws Exception {
        // Later assertions read music_ids from the returned object after the app has changed the
        // playlist. For that reason the array is added to the very row MeJobTest.row returns.
        JsonObject row = MeJobTest.row("song_sheets", "user_id", String.valueOf(user), "name", name);
        JsonArray ids = new JsonArray();
        // Ids go in as JSON strings, so tracksOf(...).toString() prints them as, for example, [1,
        // 107].
        for (String t : tracks) {
            ids.add(t);
        }
        row.add("music_ids", ids);
        return row;
    }

    static List<String> tracksOf(JsonObject sheet) {
        List<String> ids = new ArrayList<>();
        // Keeps the stored order, which the assertions compare as a whole string.
        sheet.getAsJsonArray("music_ids").forEach(e -> ids.add(e.getAsString()));
        return ids;
    }

    /** The 歌单 screen, from the home page. */
    static Activity myPlaylists() throws Exception {
        Activity index = HomeFeedJobTest.home();
        // The ll_song_list entry of the home page opens the playlist screen.
        index.findViewById(R.id.ll_song_list).performClick();
        Activity lists = follow(index);
        assertTrue(lists instanceof MusicFileListActive);
        pass(1000);
        return lists;
    }

    static void complete(Activity screen) throws Exception {
        // Every save, delete and edit toggle goes through this button. The visibility check stops
        // a test on a screen where the button is hidden, instead of clicking it regardless.
        View button = screen.findViewById(R.id.tv_toolbar_right);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        pass(1000);
    }

    static void menuItem(int position) throws Exception {
        // Items are taken by position in popup_ll_items. In these tests, 0 renames a playlist and
        // 1 deletes it.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.popup_ll_items)).getChildAt(position).performClick();
        pass(300);
    }

    static String confirm() throws Exception {
        // Reads the latest dialog's message before pressing nifty_button2, the button that goes
        // ahead. It deletes a playlist, and for a paid track it leads to the purchase screen.
        Dialog ask = ShadowDialog.getLatestDialog();
        String message = ((TextView) ask.findViewById(R.id.nifty_message)).getText().toString();
        ask.findViewById(R.id.nifty_button2).performClick();
        pass(1000);
        return message;
    }

    static String row(Activity screen, int position, int id) {
        // The row is found through StoryJobTest.item on recyclerView, and the text is read from
        // the view with the given id inside it.
        return ((TextView) item(screen, R.id.recyclerView, position).findViewById(id)).getText().toString();
    }

    static int rows(Activity screen) {
        // Counts adapter items, so rows not yet laid out are included.
        return ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void aParentCreatesRenamesAndDeletesAPlaylist() throws Exception {
        int me = HomeFeedJobTest.signedIn();
        Activity lists = myPlaylists();
        // The counter shows playlists made out of a limit of 10.
        assertEquals("0 / 10个歌单", text(lists, R.id.tv_music_file_num));

        lists.findViewById(R.id.tv_add_music_file).performClick();
        assertEquals("新建歌单", text(lists, R.id.toolbar_title));
        // With the name empty, saving keeps the form and only shows the toast.
        complete(lists);
        assertTrue(ShadowToast.showedToast("请输入歌单名称"));
        type(lists, R.id.et_add_music_file, "睡前");
        complete(lists);
        assertEquals("1 / 10个歌单", text(lists, R.id.tv_music_file_num));
        assertEquals("睡前", row(lists, 0, R.id.tv_name));
        assertEquals("0首  ,  0首离线", row(lists, 0, R.id.tv_status));
        // The store row is looked up by name and must carry the signed-in user's id, as a string.
        JsonObject made = AppHost.backend().store().find("song_sheets", "name", "睡前");
        assertEquals(String.valueOf(me), made.get("user_id").getAsString());

        item(lists, R.id.recyclerView, 0).findViewById(R.id.ib_menu).performClick();
        // Rename reopens the same form with the old name filled in.
        menuItem(0);
        assertEquals("睡前", text(lists, R.id.et_add_music_file));
        type(lists, R.id.et_add_music_file, "午睡");
        complete(lists);
        assertEquals("午睡", row(lists, 0, R.id.tv_name));
        // made is the store row found above, so the rename shows in it without a second lookup.
        assertEquals("午睡", made.get("name").getAsString());

        item(lists, R.id.recyclerView, 0).findViewById(R.id.ib_menu).performClick();
        // Delete asks first; confirm() presses the button that goes ahead.
        menuItem(1);
        assertEquals("确定要删除该歌单吗？", confirm());
        assertEquals(0, rows(lists));
        assertEquals("0 / 10个歌单", text(lists, R.id.tv_music_file_num));
        // Once the playlist is deleted, a lookup by its new name finds nothing.
        assertNull(AppHost.backend().store().find("song_sheets", "name", "午睡"));
    }

    @Test
    public void aTrackOfAnAlbumGoesIntoAPlaylist() throws Exception {
        int me = HomeFeedJobTest.signedIn();
        // The playlist holds track 1, so the chooser must show 1 track and 0 offline.
        JsonObject trip = sheet(me, "路上听", "1");
        Activity story = StoryJobTest.albumPage();
        // Opens the more menu of album row 1. The final assertion shows that this row is track
        // 107.
        item(story, R.id.recyclerView, 1).findViewById(R.id.iv_more).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.line_add_music_list).performClick();
        Activity choose = follow(story);
        assertTrue(choose instanceof OpMusicFileListActive);
        pass(1000);
        assertEquals("路上听", row(choose, 0, R.id.tv_name));
        assertEquals("1首  ,  0首离线", row(choose, 0, R.id.tv_status));

        // Choosing the playlist appends the track after the existing 1, shows a toast and closes
        // the chooser.
        item(choose, R.id.recyclerView, 0).performClick();
        pass(1000);
        assertTrue(ShadowToast.showedToast("添加成功"));
        assertTrue(choose.isFinishing());
        assertEquals("[1, 107]", tracksOf(trip).toString());
    }

    @Test
    public void aPlaylistPlaysItsTracksLosesOneAndGainsTwoFromTheCatalogue() throws Exception {
        int me = HomeFeedJobTest.signedIn();
        // Track 5, in the middle, belongs to a package not bought. Tracks 1 and 3 can be played.
        JsonObject bedtime = sheet(me, "睡前故事", "1", "5", "3");
        Activity lists = myPlaylists();
        assertEquals("3首  ,  0首离线", row(lists, 0, R.id.tv_status));
        item(lists, R.id.recyclerView, 0).performClick();
        Activity sheet = follow(lists);
        assertTrue(sheet instanceof MusicListActive);
        pass(1000);
        assertEquals("共3首", text(sheet, R.id.tv_total_num));
        // Rows keep the stored order 1, 5, 3, so row 1 is track 5 and row 2 is track 3.
        assertEquals("月亮船", row(sheet, 1, R.id.tv_name));

        // a track of a package not bought
        item(sheet, R.id.recyclerView, 1).performClick();
        // Tapping the paid track asks before buying. Going ahead starts BuyActive with the id and
        // type extras both "5".
        assertEquals("该内容为付费内容，购买后即可收听", confirm());
        Intent buy = shadowOf(sheet).getNextStartedActivity();
        assertEquals(BuyActive.class.getName(), buy.getComponent().getClassName());
        assertEquals("5", buy.getExtras().getString("id"));
        assertEquals("5", buy.getExtras().getString("type"));

        // Track 3's play count is read before and after, so one tap must add exactly one play.
        int before = StoryJobTest.plays("3");
        item(sheet, R.id.recyclerView, 2).performClick();
        goOn();
        pass(1000);
        assertTrue(follow(sheet) instanceof MusicPlayActive);
        assertEquals("龟兔赛跑", playing());
        assertEquals(before + 1, StoryJobTest.plays("3"));

        // Play all skips the paid track with a toast and queues the other two (3 − 1 = 2),
        // starting with track 1.
        sheet.findViewById(R.id.tv_play_all).performClick();
        assertTrue(ShadowToast.showedToast("付费歌曲无法加入歌单"));
        assertTrue(ShadowToast.showedToast("已添加到播放列表"));
        assertEquals(2, AudioPlayer.get().getMusicList().size());
        assertEquals("小兔子乖乖", playing());

        // edit: none chosen, then the last one taken out
        complete(sheet);
        // The tap above entered edit mode and turned the button into 删除. The next tap, with
        // nothing ticked, is refused with a toast.
        assertEquals("删除", text(sheet, R.id.tv_toolbar_right));
        complete(sheet);
        assertTrue(ShadowToast.showedToast("请先选择"));
        ((CheckBox) item(sheet, R.id.recyclerView, 2).findViewById(R.id.checkbox)).setChecked(true);
        // Ticking row 2 (track 3) and deleting leaves [1, 5] in the store.
        complete(sheet);
        assertEquals("共2首", text(sheet, R.id.tv_total_num));
        assertEquals("[1, 5]", tracksOf(bedtime).toString());

        // back on the lists, the catalogue adds two tracks
        item(lists, R.id.recyclerView, 0).findViewById(R.id.tv_add_music).performClick();
        // lists is still the playlist screen opened earlier. The add button on its row opens the
        // catalogue picker.
        Activity add = follow(lists);
        assertTrue(add instanceof AddMusicActive);
        pass(1000);
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_recent).getVisibility());
        // Finishing with nothing ticked is refused before any search.
        complete(add);
        assertTrue(ShadowToast.showedToast("请先选择"));
        type(add, R.id.edit_search, "西游");
        add.findViewById(R.id.tv_search).performClick();
        pass(1000);
        // Searching 西游 gives three rows. Ticking the first two appends ids 106 and 107, in that
        // order.
        assertEquals(3, rows(add));
        assertEquals("西游记 第二回", row(add, 1, R.id.tv_name));
        ((CheckBox) item(add, R.id.recyclerView, 0).findViewById(R.id.checkbox)).setChecked(true);
        ((CheckBox) item(add, R.id.recyclerView, 1).findViewById(R.id.checkbox)).setChecked(true);
        complete(add);
        assertTrue(ShadowToast.showedToast("已添加到歌单"));
        assertTrue(add.isFinishing());
        assertEquals("[1, 5, 106, 107]", tracksOf(bedtime).toString());
    }

    @Test
    public void aTakenOutTrackLeavesNoChoiceBehindAndTheLastOneLeavesNone() throws Exception {
        int me = HomeFeedJobTest.signedIn();
        JsonObject weekend = sheet(me, "周末听", "1", "3");
        Activity lists = myPlaylists();
        item(lists, R.id.recyclerView, 0).performClick();
        Activity sheet = follow(lists);
        pass(1000);
        assertEquals("共2首", text(sheet, R.id.tv_total_num));
        complete(sheet);
        ((CheckBox) item(sheet, R.id.recyclerView, 0).findViewById(R.id.checkbox)).setChecked(true);
        // Ticking row 0 (track 1) and deleting leaves [3].
        complete(sheet);
        assertEquals("[3]", tracksOf(weekend).toString());

        // in edit again, the track that moved up to the first row is not chosen
        complete(sheet);
        // Track 3 has moved up to row 0, and its box is unticked, so a tick does not stay with a
        // row position.
        assertFalse(((CheckBox) item(sheet, R.id.recyclerView, 0).findViewById(R.id.checkbox)).isChecked());
        // With nothing ticked, the store keeps [3].
        complete(sheet);
        assertTrue(ShadowToast.showedToast("请先选择"));
        assertEquals("[3]", tracksOf(weekend).toString());
        ((CheckBox) item(sheet, R.id.recyclerView, 0).findViewById(R.id.checkbox)).setChecked(true);
        // Removing the last track leaves an empty array and a count of 0.
        complete(sheet);
        assertEquals("[]", tracksOf(weekend).toString());
        assertEquals("共0首", text(sheet, R.id.tv_total_num));
    }
}
