/*
 * Checks the rules behind the home feed's actions: what a play does on no network, on Wi-Fi and on
 * mobile data; that a story shared by modules appears once; the checks before a like; and a module
 * of unknown number. It borrows helpers from HomeFeedJobTest and StoryJobTest, and uses AppHost to
 * switch the network, wait and find the activity a tap started. Tests that add modules or module
 * ids to the store's tables undo them in finally, so later tests see the data unchanged.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.HomeFeedJobTest.home;
import static com.galdavik.mychild.HomeFeedJobTest.liked;
import static com.galdavik.mychild.HomeFeedJobTest.names;
import static com.galdavik.mychild.HomeFeedJobTest.signedIn;
import static com.galdavik.mychild.HomeFeedJobTest.text;
import static com.galdavik.mychild.StoryJobTest.answer;
import static com.galdavik.mychild.StoryJobTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The rules the home feed's jobs rest on: the network-status dialogs before play, one card per story across modules, the like's checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class HomeRulesTest extends DeviceTestBase {

    /** Taps the cover of a story card in the 精选故事 grid. */
    private static void play(Activity index, int card) throws Exception {
        // Clicking the cover, not the card, is what starts play. The 600 ms wait lets any dialog
        // or new screen appear.
        item(index, R.id.rv_four_model, card).findViewById(R.id.iv_story).performClick();
        pass(600);
    }

    /** How many times the app has asked before playing. */
    private static int asked() {
        int n = 0;
        // Counts only BuyDialogs among every dialog Robolectric has recorded as shown. Since that
        // is a running total, comparing two counts gives how many asks came between.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof BuyDialog ? 1 : 0;
        }
        return n;
    }

    @Test
    public void withoutNetworkAPlayOnlySaysSo() throws Exception {
        Activity index = home();
        // The network is dropped after the page has loaded, so the card is there to tap.
        AppHost.network(-1);

        play(index, 0);

        // Offline, the expected message is compared with what answer returns for this dialog.
        // Afterwards nothing plays and no screen follows.
        assertEquals("当前网络不可用，请检查网络设置", answer(R.id.btn_determine));
        assertNull(AudioPlayer.get().getPlayMusic());
        assertNull(follow(index));
    }

    @Test
    public void onWifiAStoryPlaysAtOnceAndOnMobileDataTheFirstPlayAsks() throws Exception {
        Activity index = home();
        AppHost.network(ConnectivityManager.TYPE_WIFI);
        play(index, 0);
        assertTrue(follow(index) instanceof MusicPlayActive);
        assertEquals("小兔子乖乖", AudioPlayer.get().getPlayMusic().getName());

        // On mobile data the first play asks. Cancelling leaves playback stopped and opens
        // nothing.
        AppHost.network(ConnectivityManager.TYPE_MOBILE);
        play(index, 1);
        assertEquals("当前为非WiFi网络，继续播放将消耗手机流量", answer(R.id.btn_cancel));
        assertFalse(AudioPlayer.get().isPlaying());
        assertNull(follow(index));
        // Since the cancel accepted nothing, tapping the same card asks again. This time it is
        // confirmed and the story plays.
        play(index, 1);
        answer(R.id.btn_determine);
        pass(500);
        assertEquals("龟兔赛跑", AudioPlayer.get().getPlayMusic().getName());
        assertTrue(AudioPlayer.get().isPlaying());
        assertTrue(follow(index) instanceof MusicPlayActive);

        // Once a play on mobile data has been accepted, the next play shows no new BuyDialog: the
        // counts before and after are equal.
        int asked = asked();
        play(index, 3);
        assertEquals(asked, asked());
        assertEquals("小红帽", AudioPlayer.get().getPlayMusic().getName());
    }

    @Test
    public void aStoryInTwoModulesShowsOnlyInTheFirst() throws Exception {
        Activity index = home();

        // Story 100 belongs to two modules. It shows in the 精选故事 grid, and so it is missing from
        // the ten module's lists below.
        assertTrue(AppHost.backend().store().find("stories", "id", "100").getAsJsonArray("module_ids").size() == 2);
        assertTrue(names(index.findViewById(R.id.rv_four_model)).contains("小红帽"));
        List<String> tenModule = new ArrayList<>(names(index.findViewById(R.id.rv_ten_model_1)));
        tenModule.addAll(names(index.findViewById(R.id.rv_ten_model_2)));
        tenModule.add(text(index, R.id.tv_model_ten_story_name1));
        tenModule.add(text(index, R.id.tv_model_ten_story_name2));
        // Built in order: rv_ten_model_1 names, rv_ten_model_2 names, then the two featured names.
        assertEquals("[卖火柴的小女孩, 白雪公主, 井底之蛙, 小猫钓鱼, 司马光砸缸, 丑小鸭, 西游记]", tenModule.toString());

        // the ten module's two featured stories count as shown too
        List<JsonObject> modules = AppHost.backend().store().table("modules");
        // Adds a number-4 module "160" holding stories 101 and 106, the ten module's two featured
        // stories. Its grid must come out empty because both were already shown.
        JsonObject again = new JsonObject();
        again.addProperty("id", "160");
        again.addProperty("name", "再听一遍");
        again.addProperty("number", "4");
        modules.add(again);
        JsonArray ugly = AppHost.backend().store().find("stories", "id", "101").getAsJsonArray("module_ids");
        JsonArray journey = AppHost.backend().store().find("stories", "id", "106").getAsJsonArray("module_ids");
        ugly.add("160");
        journey.add("160");
        try {
            ViewGroup layout = home().findViewById(R.id.ll_layout_container);
            List<String> titles = new ArrayList<>();
            // Children without a four-module title get "", so positions in titles match the
            // container's children.
            for (int i = 0; i < layout.getChildCount(); i++) {
                TextView title = layout.getChildAt(i).findViewById(R.id.tv_model_four_title);
                titles.add(title == null ? "" : title.getText().toString());
            }
            // If no module had that title, indexOf would give -1 and getChildAt would return null,
            // failing the test.
            View later = layout.getChildAt(titles.indexOf("再听一遍"));
            assertEquals("[]", names(later.findViewById(R.id.rv_four_model)).toString());
        } finally {
            // Undoes the additions even when an assertion failed. Removing the last element relies
            // on "160" having been the last id appended to each array.
            modules.remove(again);
            ugly.remove(ugly.size() - 1);
            journey.remove(journey.size() - 1);
        }
    }

    @Test
    public void aLikeNeedsALoginANetworkAndAValidToken() throws Exception {
        Activity index = home();
        View like = item(index, R.id.rv_four_model, 0).findViewById(R.id.iv_like);
        // With no login, the like opens the login screen instead.
        like.performClick();
        assertTrue(follow(index) instanceof LoginActive);

        int me = signedIn();
        // A new screen is launched after signedIn so it starts with the session.
        index = home();
        like = item(index, R.id.rv_four_model, 0).findViewById(R.id.iv_like);
        AppHost.network(-1);
        like.performClick();
        pass(500);
        // Offline, the like shows the error toast and stores no row.
        assertTrue(ShadowToast.showedToast("未知错误，请稍后重试"));
        assertFalse(liked(me, "1"));

        AppHost.network(ConnectivityManager.TYPE_WIFI);
        // With the user's tokens dropped, the backend rejects the like, so still no row is stored.
        AppHost.backend().store().dropTokens(me);
        like.performClick();
        pass(800);
        assertFalse(liked(me, "1"));
    }

    @Test
    public void aModuleOfAnUnknownNumberEndsTheLayoutAndARefreshLaysItOutAgain() throws Exception {
        List<JsonObject> modules = AppHost.backend().store().table("modules");
        JsonObject unknown = new JsonObject();
        unknown.addProperty("id", "150");
        unknown.addProperty("name", "三格推荐");
        // Number "3" has no layout. The module is appended after the existing ones, so those
        // before it still show. A refresh, 3 s after the load so it is not cut short, lays them
        // out again.
        unknown.addProperty("number", "3");
        modules.add(unknown);
        try {
            Activity index = home();
            assertEquals("丑小鸭", text(index, R.id.tv_model_ten_story_name1));
            pass(3000);
            ((SmartRefreshLayout) index.findViewById(R.id.swipeRefreshLayout2)).autoRefresh();
            pass(1500);
            assertEquals("精选故事", text(index, R.id.tv_model_four_title));
            assertEquals("丑小鸭", text(index, R.id.tv_model_ten_story_name1));
        } finally {
            modules.remove(unknown);
        }
    }
}
